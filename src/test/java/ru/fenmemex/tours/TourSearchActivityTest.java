package ru.fenmemex.tours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tasks.RequestTask;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialogs.ApiClient;
import app.dialogs.FilterDialog;
import app.dialogs.FilterOption;
import app.dialogs.SearchWorker;

@RunWith(RobolectricTestRunner.class)
public class TourSearchActivityTest {

    TourSearchActivity act;

    @Before
    public void setUp() {
        Support.api();
        act = Robolectric.buildActivity(TourSearchActivity.class).setup().get();
        Support.until(() -> act.departureList.length() > 0 && act.countryList.length() > 0 && act.mealList.length() > 0);
    }

    /** Clicks the view showing text in the latest dialog (or its row, which holds the listener). */
    static void pick(String text) {
        View view = FavoritesActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("no " + text, view != null);
        (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
    }

    void choose(int button, String text) {
        act.findViewById(button).performClick();
        pick(text);
    }

    static String label(TextView view) {
        return view.getText().toString();
    }

    /** Every text of a view and its children, joined by "|". */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    String card(int index) {
        return texts(act.resultsContainer.getChildAt(index));
    }

    void turkey() {
        choose(R.id.btnCountry, "Турция");
        Support.until(() -> label(act.hotelsView).equals("Все отели (3) ▾"));
    }

    /** Searches Turkey with the default filters: two hotels on the first poll, the third on the next. */
    void searchTurkey() {
        turkey();
        act.searchButton.performClick();
        Support.until(() -> label(act.statusView).equals("Идёт поиск… найдено отелей: 2"));
        Support.advance(3000);
        Support.until(() -> label(act.statusView).equals("Найдено отелей: 3"));
    }

    @Test
    public void countryResortsAndHotelsLoadAndSelectWithinTheirLimit() {
        assertEquals("Красноярск ▾", label(act.departureView));
        assertEquals("Любое ▾", label(act.mealView));
        // With no country chosen, search, resorts and hotels each ask for one, and nothing is searched.
        int searches = Support.server.searches.size();
        act.searchButton.performClick();
        assertEquals("Выберите страну", label(act.errorView));
        act.findViewById(R.id.btnResorts).performClick();
        assertEquals("Сначала выберите страну", label(act.errorView));
        act.errorView.setText("");
        act.findViewById(R.id.btnHotels).performClick();
        assertEquals("Сначала выберите страну", label(act.errorView));
        Support.settle();
        assertEquals(searches, Support.server.searches.size());

        turkey();
        assertEquals("Турция ▾", label(act.countryView));
        Support.until(() -> act.resortOptions.size() == 2);
        choose(R.id.btnResorts, "Аланья");
        pick("Готово");
        assertEquals("Аланья ▾", label(act.resortsView));
        assertEquals(Arrays.asList(31), act.selectedResortIds);
        Support.until(() -> label(act.hotelsView).equals("Все отели (2) ▾"));

        // The hotels' dialog takes at most 30.
        for (int i = 1; i <= 30; i++) act.selectedHotelIds.add(i);
        choose(R.id.btnHotels, "Sun Alanya");
        FilterDialog hotels = (FilterDialog) ShadowDialog.getLatestDialog();
        assertEquals("Можно выбрать не более 30", label(hotels.summaryView));
        hotels.dismiss();
        act.selectedHotelIds.clear();
        choose(R.id.btnHotels, "Sun Alanya");
        pick("Готово");
        assertEquals(Arrays.asList(103), act.selectedHotelIds);
        assertEquals("Выбрано: 1 ▾", label(act.hotelsView));

        // Another country drops the resorts and hotels and loads its own.
        choose(R.id.btnCountry, "Египет");
        assertEquals("Египет ▾", label(act.countryView));
        assertEquals("Все ▾", label(act.resortsView));
        assertTrue(act.selectedResortIds.isEmpty() && act.selectedHotelIds.isEmpty());
        Support.until(() -> label(act.hotelsView).equals("Все отели (2) ▾")
                && act.resortOptions.size() == 2 && ((FilterOption) act.resortOptions.get(0)).label.equals("Хургада"));
    }

    @Test
    public void eachPickerSetsItsValueAndLabelAndTheQuery() {
        turkey();
        choose(R.id.btnDep, "Москва");
        choose(R.id.btnNightsFrom, "7");
        choose(R.id.btnNightsTo, "10");
        choose(R.id.btnAdults, "3");
        choose(R.id.btnCategory, "4★ и выше");
        choose(R.id.btnMeal, "Всё включено");
        choose(R.id.btnRating, "4.0 и выше");
        act.charterCheckBox.setChecked(true);
        act.dateFromView.performClick();
        pick("›");
        pick("15");
        assertEquals("Москва ▾|7 ▾|10 ▾|3 ▾|4★ и выше ▾|Всё включено ▾|4.0 и выше ▾",
                String.join("|", label(act.departureView), label(act.nightsFromView), label(act.nightsToView),
                        label(act.adultsView), label(act.categoryView), label(act.mealView), label(act.ratingView)));
        assertEquals(15, act.dateFromCalendar.get(Calendar.DAY_OF_MONTH));
        assertTrue(label(act.dateFromView).startsWith("15 "));

        String dates = "&dateFrom=" + TourSearchActivity.formatDate(act.dateFromCalendar)
                + "&dateTo=" + TourSearchActivity.formatDate(act.dateToCalendar);
        act.searchButton.performClick();
        assertEquals("departure=1&country=4" + dates + "&nightsFrom=7&nightsTo=10&adults=3"
                + "&hotelCategory=3&hotelRating=3&meal=7&onlyCharter=1", act.lastQuery);
    }

    @Test
    public void searchPollsToFinishedResultsSortsBothWaysAndReloads() {
        searchTurkey();
        assertEquals(3, act.resultsContainer.getChildCount());
        assertTrue(card(0), card(0).startsWith("Alanya Beach★★★★|Аланья, Махмутлар · Турция · 4.3 · 🏖 100 м|от "
                + MainActivity.formatThousands(90000) + " ₽"));
        assertTrue(card(0), card(0).contains("Анекс Тур · Всё включено · Standard|💬 Заявка|📞|✈ Рейс|"));
        act.sortAscView.performClick();
        assertTrue(card(0).startsWith("Sun Alanya") && card(2).startsWith("Kemer Park"));
        act.sortDescView.performClick();
        assertTrue(card(0).startsWith("Kemer Park") && card(2).startsWith("Sun Alanya"));
        act.sortDescView.performClick();
        assertTrue(card(0).startsWith("Alanya Beach") && card(2).startsWith("Sun Alanya"));

        act.findViewById(R.id.reloadBtn).performClick();
        assertEquals("Запускаем поиск…", label(act.statusView));
        act.findViewById(R.id.reloadBtn).performClick();
        assertEquals("Поиск ещё идёт", ShadowToast.getTextOfLatestToast());
        Support.until(() -> act.resultsList.size() == 2);
        Support.advance(3000);
        Support.until(() -> label(act.statusView).equals("Найдено отелей: 3"));
        assertEquals(3, act.resultsContainer.getChildCount());
        assertEquals(View.VISIBLE, act.resultsContainer.getVisibility());
    }

    @Test
    public void timeoutErrorRepliesAndNoConnection() throws Exception {
        turkey();
        act.searchButton.performClick();
        Support.until(() -> act.resultsList.size() == 2);
        act.pollCount = 41;
        Support.advance(3000);
        assertEquals("Поиск занял слишком долго — попробуйте обновить", label(act.statusView));
        assertEquals(2, act.resultsContainer.getChildCount());

        // An unknown search is refused on each poll; the third refusal ends the search.
        act.searchActive = true;
        act.pollCount = 0;
        act.searchId = 999;
        act.pollSearchResults();
        Support.until(() -> act.errorCount == 1);
        Support.advance(3000);
        Support.until(() -> act.errorCount == 2);
        Support.advance(3000);
        Support.until(() -> act.errorView.getVisibility() == View.VISIBLE);
        assertEquals("Ошибка 404", label(act.errorView));

        // A hotel that comes again replaces its card; a finished search with nothing says so.
        act.resultsList.clear();
        act.searchActive = true;
        new SearchWorker(act, 6, new String[]{"200", "{\"hotels\": [{\"id\": 5, \"name\": \"A\"}]}"}).run();
        new SearchWorker(act, 6, new String[]{"200", "{\"finished\": true, \"hotels\": [{\"id\": 5, \"name\": \"B\"}]}"}).run();
        assertEquals(1, act.resultsList.size());
        assertTrue(card(0).startsWith("B|"));
        act.resultsList.clear();
        act.searchActive = true;
        new SearchWorker(act, 6, new String[]{"200", "{\"finished\": true, \"hotels\": []}"}).run();
        assertEquals("Ничего не найдено — измените параметры поиска", label(act.statusView));
        assertEquals(View.GONE, act.resultsContainer.getVisibility());

        String[] bases = ApiClient.baseUrls.clone();
        Arrays.fill(ApiClient.baseUrls, "http://127.0.0.1:1");
        try {
            act.searchButton.performClick();
            Support.until(() -> label(act.errorView).equals("Нет связи с сервером"));
        } finally {
            System.arraycopy(bases, 0, ApiClient.baseUrls, 0, bases.length);
        }
    }

    @Test
    public void resultRequestsViaChatCallsAndShowsTheFlight() throws Exception {
        searchTurkey();
        ViewGroup first = (ViewGroup) act.resultsContainer.getChildAt(0);
        FavoritesActivityTest.find(first, "💬 Заявка").performClick();
        Intent chat = shadowOf(act).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String prefill = chat.getStringExtra("prefill");
        assertTrue(prefill, prefill.startsWith("Здравствуйте! Хочу забронировать тур: Alanya Beach (Аланья), вылет ")
                && prefill.endsWith(", 7 ноч., 2 взр., питание: Всё включено, номер: Standard, оператор: Анекс Тур, "
                + MainActivity.formatThousands(90000) + " ₽."));
        FavoritesActivityTest.find(first, "📞").performClick();
        assertEquals("tel:+15555550100", shadowOf(act).getNextStartedActivity().getData().toString());

        FavoritesActivityTest.find(first, "✈ Рейс").performClick();
        Support.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String sheet = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(sheet, sheet.contains("|" + MainActivity.formatThousands(90000) + " ₽|Туда|Азур Эйр ZF ")
                && sheet.contains("\nКрасноярск → Анталья\n") && sheet.contains("|Обратно|"));

        new RequestTask(act, new String[]{"404", "{}"}, new JSONObject(), 8).run();
        assertEquals("Не удалось получить рейс", ShadowToast.getTextOfLatestToast());
    }
}
