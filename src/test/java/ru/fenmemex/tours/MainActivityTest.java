/*
 * Robolectric tests of the main tour list, run against the stub API. start builds the activity and
 * waits for its first tours; slugs, expect, text and findText read the adapter and views back. The
 * tests cover paging with the more button, the category chips, the date strip and city picker,
 * opening a tour and the periodic poll that marks unread chat and news. They also cover the update
 * prompt, whose postponements are counted in the "fenmemex" shared preferences.
 */
package ru.fenmemex.tours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialogs.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Support.api();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits on activity.tours, the loaded data, because every later step needs the first page
        // to have arrived.
        Support.until(() -> !activity.tours.isEmpty());
        return activity;
    }

    static List<String> slugs(MainActivity activity) {
        List<String> slugs = new ArrayList<>();
        // Reads slugs in display order; an item without a slug gives an empty string through
        // optString.
        for (int i = 0; i < activity.adapter.getCount(); i++) slugs.add(activity.adapter.getJsonItem(i).optString("slug"));
        return slugs;
    }

    /** Waits until the list shows these tours, in this order. */
    static void expect(MainActivity activity, String... slugs) {
        // List.of(slugs) also compares order, so the right tours in another order still fail once
        // until's ten seconds run out.
        Support.until(() -> slugs(activity).equals(List.of(slugs)));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void tap(View view) {
        view.performClick();
        // Settling after the click lets its handlers and any replies from worker threads reach the
        // views before the next assertion.
        Support.settle();
    }

    static SharedPreferences prefs(Context context) {
        // Opens the "fenmemex" preferences file through the application context; the tests read
        // and write news_seen_id and the update_later keys in it.
        return context.getApplicationContext().getSharedPreferences("fenmemex", Context.MODE_PRIVATE);
    }

    static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listPagesFiltersByChipsDatesAndCityAndOpensTheTour() throws Exception {
        MainActivity activity = start();
        // The first page holds these four tours.
        expect(activity, "stolby", "krsk-city", "ergaki", "roev-ruchey");
        // Builds row 2, ergaki, with a null convert view to check that it shows both the current
        // and the old price.
        View row = activity.adapter.getView(2, null, activity.toursList);
        assertEquals("18 000 ₽", text(row, R.id.tourPrice));
        assertEquals("21 000 ₽", text(row, R.id.tourOldPrice));
        // Once the last page is in, the more button hides; the list then ends with sayany-kids and
        // still starts with stolby, so pages are appended.
        tap(activity.moreButton);
        Support.until(() -> activity.moreButton.getVisibility() == View.GONE);
        assertEquals("sayany-kids", activity.tours.get(activity.tours.size() - 1).optString("slug"));
        assertEquals("stolby", activity.tours.get(0).optString("slug"));

        // Chips are found by tag; the kids chip refilters to tours whose category_slug is kids and
        // records the tag in selectedTag.
        tap(activity.itemsLayout.findViewWithTag("kids"));
        Support.until(() -> slugs(activity).contains("roev-ruchey") && !slugs(activity).contains("stolby"));
        for (JSONObject tour : activity.tours) assertEquals("kids", tour.optString("category_slug"));
        assertEquals("kids", activity.selectedTag);
        // A second tap on the active chip clears the filter.
        tap(activity.itemsLayout.findViewWithTag("kids"));
        expect(activity, "stolby", "krsk-city", "ergaki", "roev-ruchey");

        tap(activity.itemsLayout.findViewWithTag("hot"));
        expect(activity, "stolby", "ergaki");
        // The reset chip also brings back the full list.
        tap(activity.itemsLayout.findViewWithTag("reset"));
        expect(activity, "stolby", "krsk-city", "ergaki", "roev-ruchey");

        LinearLayout dates = activity.findViewById(R.id.datesLayout);
        // Child 0 of the date strip is the all-dates chip and child 1 the first day.
        assertEquals("Сб 5", ((TextView) dates.getChildAt(1)).getText().toString());
        tap(dates.getChildAt(1));
        expect(activity, "stolby", "roev-ruchey");
        tap(dates.getChildAt(0));
        expect(activity, "stolby", "krsk-city", "ergaki", "roev-ruchey");

        // The city switch clears the day, which Абакан's tours lack.
        tap(dates.getChildAt(1));
        tap(activity.findViewById(R.id.cityBtn));
        // The city picker is the latest dialog, and findText finds the city option by its text.
        Dialog picker = ShadowDialog.getLatestDialog();
        tap(findText(picker.getWindow().getDecorView(), "Абакан"));
        Support.until(() -> slugs(activity).contains("shira"));
        for (JSONObject tour : activity.tours) assertEquals("Абакан", tour.optString("city"));
        assertEquals("📍 Абакан ▾", text(activity.getWindow().getDecorView(), R.id.cityBtn));
        // With the day cleared, chip 0 takes the active text colour again.
        assertEquals(activity.getColor(R.color.chip_active_text), ((TextView) dates.getChildAt(0)).getCurrentTextColor());

        // Row 0 of Абакан's list is shira, and its slug goes to TourDetailActivity.
        activity.toursList.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TourDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("shira", opened.getStringExtra("slug"));
    }

    @Test
    public void pollShowsUnreadChatCountAndNewsMark() throws Exception {
        MainActivity activity = start();
        View screen = activity.getWindow().getDecorView();
        // At first no news id is stored as seen, so the news button carries the mark.
        Support.until(() -> text(screen, R.id.newsBtn).equals("📰 Новости ●"));

        // The agency answers every message, so one unread message waits; all news are seen.
        ApiClient.postJson("/api/v1/chat/send/", new JSONObject().put("device_id", ApiClient.getDeviceId(activity)).put("body", "Здравствуйте"));
        // Stores id 3 as the last seen news, so the mark clears on the next poll.
        prefs(activity).edit().putInt("news_seen_id", 3).apply();
        // Moves the looper clock on by 20 seconds, so the delayed poll runs without waiting in
        // real time.
        Support.advance(20000);
        Support.until(() -> text(screen, R.id.chatBtn).equals("💬 Чат (1)") && text(screen, R.id.newsBtn).equals("📰 Новости"));
    }

    @Test
    public void updatePromptLaterCountsAndDownloadEnqueues() throws Exception {
        MainActivity activity = start();
        Support.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The title carries the version taken from the stub's account data.
        assertEquals("Доступно обновление " + Support.api().account.getString("version"), shadowOf(prompt).getTitle().toString());
        tap(prompt.getButton(AlertDialog.BUTTON_NEGATIVE));
        // The negative button postpones the update and raises update_later_count to 1.
        assertEquals(1, prefs(activity).getInt("update_later_count", 0));

        MainActivity again = start();
        // One postponement does not stop the prompt, so a new activity shows a dialog other than
        // the first.
        Support.until(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        DownloadManager downloads = (DownloadManager) again.getSystemService(Context.DOWNLOAD_SERVICE);
        // The positive button hands exactly one request to DownloadManager.
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void updatePromptStopsAfterThreePostponements() throws Exception {
        // Stores three postponements for the current version; with these the prompt must not
        // appear.
        prefs(RuntimeEnvironment.getApplication()).edit().putString("update_later_version", Support.api().account.getString("version"))
                .putInt("update_later_count", 3).apply();
        MainActivity activity = start();
        // The check runs on the activity's worker after the first loads; once that is done, nothing is posted.
        activity.executor.submit(() -> { }).get();
        // Draining the worker first, then settling, lets anything it posted reach the main looper
        // before the check.
        Support.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
