package ru.fenmemex.tours;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.tasks.ActionTask;
import app.tasks.PhoneInputHost;
import app.tasks.PostedTask;

import app.dialogs.ApiClient;
import app.dialogs.FavoriteItemClickListener;
import app.dialogs.MainMenuClickListener;
import app.dialogs.NewsLoadTask;
import app.dialogs.TourListAdapter;
import app.dialogs.UpdateDialogRunnable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** Главный экран: шапка, категории, даты и список туров. */
public class MainActivity extends PhoneInputHost {

    /**
     * Short weekday names by Calendar.DAY_OF_WEEK - 1 (Sunday first), for the date bar.
     */
    public static final String[] weekdayLabels = {"Вс", "Пн", "Вт", "Ср", "Чт", "Пт", "Сб"};

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // One worker thread, so replies are posted in the order the requests were made.
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Kind 6 has no case of its own in PostedTask, so it runs the 20 s poll (unread chat, new news).
    public final PostedTask pollRunnable = new PostedTask(6, this);

    public final ArrayList<JSONObject> tours = new ArrayList<>();
    public final ArrayList<String> dates = new ArrayList<>();
    // City names for the city picker, filled by CitiesUpdateTask.
    public ArrayList<String> cachedArray = new ArrayList<>();
    public TourListAdapter adapter;
    public ListView toursList;
    public TextView moreButton;
    public HorizontalScrollView scrollView;
    public LinearLayout itemsLayout;

    public boolean discountOnly = false;
    public String date = "", category = "", tag = "", city = "Красноярск", selectedTag = "";
    public int page = 1;
    public int citiesRequestId = 0;

    /**
     * Groups digits by three with a plain space: 12345 gives "12 345".
     */
    public static String formatThousands(int value) {
        return String.format(Locale.US, "%,d", value).replace(',', ' ');
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.cityBtn).setOnClickListener(new MainMenuClickListener(this, 10));
        findViewById(R.id.searchBtn).setOnClickListener(new MainMenuClickListener(this, 2));
        findViewById(R.id.favBtn).setOnClickListener(new MainMenuClickListener(this, 3));
        findViewById(R.id.contactsBtn).setOnClickListener(new MainMenuClickListener(this, 5));
        findViewById(R.id.accountBtn).setOnClickListener(new MainMenuClickListener(this, 6));
        findViewById(R.id.newsBtn).setOnClickListener(new MainMenuClickListener(this, 8));
        findViewById(R.id.chatBtn).setOnClickListener(new MainMenuClickListener(this, 9));

        // Чипы: горящие, категории и сброс. The tag names what a chip selects; ActionTask kind 14 scrolls
        // to the chip whose tag is selectedTag.
        scrollView = findViewById(R.id.scrollView);
        itemsLayout = findViewById(R.id.itemsLayout);
        String[] chipTitles = {"🔥 Горящие", "Индивидуальные", "Выходного дня", "Экскурсии по Красноярску", "Детские", "✕ Сбросить"};
        String[] chipTags = {"hot", "individualnye", "weekend", "excursions-krsk", "kids", "reset"};
        int[] chipActions = {4, 1, 11, 12, 13, 7};
        for (int i = 0; i < chipTitles.length; i++) {
            TextView chip = createChip(chipTitles[i], false);
            chip.setTag(chipTags[i]);
            chip.setOnClickListener(new MainMenuClickListener(this, chipActions[i]));
            itemsLayout.addView(chip);
        }

        toursList = findViewById(R.id.toursList);
        // «Показать ещё»: action 99 is unlisted, so MainMenuClickListener loads the next page.
        moreButton = new TextView(this);
        moreButton.setText("Показать ещё");
        moreButton.setGravity(Gravity.CENTER);
        int pad = (int) (getResources().getDisplayMetrics().density * 14f);
        moreButton.setPadding(pad, pad, pad, pad);
        moreButton.setOnClickListener(new MainMenuClickListener(this, 99));
        moreButton.setVisibility(View.GONE);
        toursList.addFooterView(moreButton, null, false);
        adapter = new TourListAdapter(this);
        toursList.setAdapter(adapter);
        toursList.setOnItemClickListener(new FavoriteItemClickListener(this, 1));

        updateCityButton();
        renderDateBar();
        loadDates(category);
        // Mode 1: the cities for the city picker.
        new Thread(new NewsLoadTask(this, ++citiesRequestId, 1)).start();
        reloadTours();

        // Проверка обновления. "Позже" three times for one version stops the prompt for it.
        executor.execute(() -> {
            try {
                String version = new JSONObject(ApiClient.get("/api/v1/app/version/")[1]).getString("version");
                String[] remote = version.split("\\.");
                String[] local = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.split("\\.");
                // Compared part by part as numbers, a missing part counting as 0: 1.10 is above 1.9.
                int diff = 0;
                for (int i = 0; diff == 0 && i < Math.max(remote.length, local.length); i++) {
                    diff = (i < remote.length ? Integer.parseInt(remote[i]) : 0) - (i < local.length ? Integer.parseInt(local[i]) : 0);
                }
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("fenmemex", MODE_PRIVATE);
                if (!version.equals(prefs.getString("update_later_version", ""))) {
                    prefs.edit().putString("update_later_version", version).putInt("update_later_count", 0).apply();
                }
                int postponeCount = prefs.getInt("update_later_count", 0);
                if (diff > 0 && postponeCount < 3) {
                    mainHandler.post(new UpdateDialogRunnable(this, version, prefs, postponeCount));
                }
            } catch (Exception ignored) {
                // No reply or an unreadable version: no prompt.
            }
        });
    }

    @Override public final void onResume() {
        super.onResume();
        // The first check runs at once, then PostedTask reposts itself every 20 s.
        mainHandler.post(pollRunnable);
    }

    @Override public final void onPause() {
        super.onPause();
        mainHandler.removeCallbacks(pollRunnable);
        // The tours shown so far are seen: TourListAdapter marks only higher ids as new.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("fenmemex", MODE_PRIVATE);
        int seen = prefs.getInt("seen_max_id", 0);
        for (JSONObject tour : tours) seen = Math.max(seen, tour.optInt("id", 0));
        prefs.edit().putInt("seen_max_id", seen).apply();
    }

    /** A chip of the chip or date bar. */
    public final TextView createChip(String text, boolean active) {
        TextView chip = new TextView(this);
        chip.setText(text);
        int spacing = (int) getResources().getDisplayMetrics().density;
        chip.setPadding(spacing * 12, spacing * 6, spacing * 12, spacing * 6);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = spacing * 6;
        chip.setLayoutParams(params);
        markChip(chip, active);
        return chip;
    }

    public final void markChip(TextView chip, boolean active) {
        chip.setBackgroundResource(active ? R.drawable.bg_chip_active : R.drawable.bg_chip_inactive);
        chip.setTextColor(getResources().getColor(active ? R.color.chip_active_text : R.color.chip_inactive_text));
    }

    public final void updateCityButton() {
        ((TextView) findViewById(R.id.cityBtn)).setText("📍 " + city + " ▾");
    }

    /**
     * Selects the category, or clears it when it is tapped again.
     */
    public final void setCategory(String slug) {
        category = category.equals(slug) ? "" : slug;
        loadDates(category);
        reloadTours();
    }

    /**
     * Starts the list again from page 1 with the current filters, and marks the chips to match.
     */
    public final void reloadTours() {
        page = 1;
        selectedTag = category.isEmpty() && discountOnly ? "hot" : category;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            TextView chip = (TextView) itemsLayout.getChildAt(i);
            markChip(chip, category.equals(chip.getTag()) || discountOnly && "hot".equals(chip.getTag()));
        }
        // Posted, so the chips are laid out before ActionTask kind 14 measures them.
        mainHandler.post(new ActionTask(14, this));
        loadTours();
    }

    /**
     * Loads the current page; page 1 replaces the list, later pages are appended. The footer shows
     * while the reply names a next page.
     */
    public final void loadTours() {
        int requestedPage = page;
        String path = "/api/v1/tours/?page=" + page + "&city=" + Uri.encode(city) + "&category=" + Uri.encode(category)
                + "&tag=" + Uri.encode(tag) + "&date=" + Uri.encode(date) + (discountOnly ? "&discount=1" : "");
        executor.execute(() -> {
            String[] reply = ApiClient.get(path);
            mainHandler.post(() -> {
                try {
                    JSONObject json = new JSONObject(reply[1]);
                    JSONArray results = json.getJSONArray("results");
                    if (requestedPage == 1) tours.clear();
                    for (int i = 0; i < results.length(); i++) tours.add(results.getJSONObject(i));
                    moreButton.setVisibility(json.isNull("next") ? View.GONE : View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(this, "Нет связи с сервером", Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * Loads the days that have tours in the city and category; the date bar is redrawn with them.
     * It runs on each switch of city or category, whose days may lack the chosen day, so the day is
     * cleared.
     */
    public final void loadDates(String category) {
        date = "";
        String path = "/api/v1/tours/dates/?city=" + Uri.encode(city) + "&category=" + Uri.encode(category);
        executor.execute(() -> {
            String[] reply = ApiClient.get(path);
            mainHandler.post(() -> {
                try {
                    JSONArray results = new JSONObject(reply[1]).getJSONArray("results");
                    dates.clear();
                    for (int i = 0; i < results.length(); i++) dates.add(results.getString(i));
                    renderDateBar();
                } catch (Exception ignored) {
                    // No reply keeps the bar as it is.
                }
            });
        });
    }

    /**
     * "Все даты" (action 0 clears the date), then one chip a day, e.g. "Пт 14"; the chosen one is
     * marked.
     */
    public final void renderDateBar() {
        LinearLayout datesLayout = findViewById(R.id.datesLayout);
        datesLayout.removeAllViews();
        TextView allDates = createChip("Все даты", date.isEmpty());
        allDates.setOnClickListener(new MainMenuClickListener(this, 0));
        datesLayout.addView(allDates);
        Calendar calendar = Calendar.getInstance();
        for (String day : dates) {
            // "yyyy-MM-dd"
            calendar.set(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)) - 1, Integer.parseInt(day.substring(8, 10)));
            TextView chip = createChip(weekdayLabels[calendar.get(Calendar.DAY_OF_WEEK) - 1] + " " + calendar.get(Calendar.DAY_OF_MONTH), day.equals(date));
            chip.setOnClickListener(v -> {
                date = day;
                renderDateBar();
                reloadTours();
            });
            datesLayout.addView(chip);
        }
    }
}
