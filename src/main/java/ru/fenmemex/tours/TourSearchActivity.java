/*
 * Runs a tour search screen: onCreate binds the filter buttons to listeners, sets default dates
 * and starts three background loaders. Filter choices live in this activity's public fields, which
 * the dialogs, listeners and runnables it creates read and change. startSearch resets the search
 * state and hands the query to a worker thread; pollSearchResults then starts one worker thread
 * per poll until a final message arrives or the poll cap is reached. Each time results or sort
 * order change, renderResults rebuilds every hotel card from resultsList. searchActive gates
 * polling and is cleared by either final message or by onDestroy.
 */
package ru.fenmemex.tours;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import sorting.ResultComparator;

import app.tasks.AppPrefs;
import app.tasks.BackgroundTask;
import app.tasks.PhoneInputHost;

import app.dialogs.CalendarDialog;
import app.dialogs.ChoiceDialog;
import app.dialogs.DateSelectListener;
import app.dialogs.DaySelectListener;
import app.dialogs.FavoriteSyncTask;
import app.dialogs.HotelPageLoader;
import app.dialogs.ImageLoader;
import app.dialogs.SearchWorker;
import app.dialogs.TourSearchClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.dialogs.BookingClickListener;

public class TourSearchActivity extends PhoneInputHost {
    /**
     * Bound to the main looper, so anything posted here, such as the delayed poll, runs on the UI
     * thread even when it is posted from a worker thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Index fields hold positions in lists or choice dialogs, not server ids; departureIndex
     * starts at 12 before any list is loaded.
     */
    public int departureIndex = 12;

    /**
     * -1 means nothing chosen. getSelectedCountryId then gives 0.
     */
    public int countryIndex = -1;
    /**
     * showDayPicker preselects this index in a list of the labels "1" to "28", so index 5 is the
     * label "6" and index 8 below is "9".
     */
    public int nightsFromIndex = 5;
    public int nightsToIndex = 8;
    public int adultsIndex = 1;
    public int ratingIndex = 0;
    public int hotelClassIndex = 0;
    public int mealIndex = 0;
    public int retryCount = 0;
    public JSONArray departureList = new JSONArray();
    public JSONArray countryList = new JSONArray();
    public JSONArray mealList = new JSONArray();
    /**
     * These lists are raw; loadHotels casts the first entry of selectedResortIds to int, so its
     * entries must be Integer objects.
     */
    public final ArrayList resortOptions = new ArrayList<>();
    public final ArrayList hotelOptions = new ArrayList<>();
    public final ArrayList selectedResortIds = new ArrayList<>();
    public final ArrayList selectedHotelIds = new ArrayList<>();
    /**
     * 0 keeps the order results arrived in; 1 and 2 sort a copy with ResultComparator(1) or (2),
     * and the sort chips label them as ascending and descending price.
     */
    public int sortOrder = 0;
    /**
     * Holds one JSONObject per hotel; renderResults copies it before sorting, so this list keeps
     * arrival order.
     */
    public final ArrayList resultsList = new ArrayList<>();
    public long searchId = 0;
    /**
     * startSearch zeroes all three counters for each new search; pollCount is the one that caps
     * polling.
     */
    public int pollCount = 0;
    public int emptyPollCount = 0;
    public int errorCount = 0;
    /**
     * Set in startSearch and cleared by showFinalError, showStatusMessage and onDestroy;
     * pollSearchResults does nothing while it is false.
     */
    public boolean searchActive = false;
    public boolean resultsLoaded = false;
    public String lastQuery = "";
    public TextView departureView;
    public TextView countryView;
    public TextView nightsFromView;
    public TextView nightsToView;

    public TextView adultsView;
    public TextView categoryView;
    public TextView mealView;
    public TextView ratingView;
    public TextView dateFromView;
    public TextView dateToView;
    public Button searchButton;
    public CheckBox charterCheckBox;
    public ProgressBar progressBar;
    public TextView statusView;
    public TextView errorView;
    public TextView resortsView;
    public TextView hotelsView;
    public LinearLayout resultsContainer;
    public LinearLayout sortBarView;
    public TextView sortAscView;
    public TextView sortDescView;

    /**
     * onCreate sets these to seven and twenty-one days after the current date; updateDateLabels
     * and openDatePicker read both, so both must be set before either runs.
     */
    public Calendar dateFromCalendar;
    public Calendar dateToCalendar;

    /**
     * spacing is pixels per dp, so the margin is 8 dp.
     */
    public static void setTopMargin(LinearLayout layout, int spacing) {
        // Replaces any layout params the view already had with full width and wrap-content height;
        // with a density of 3, spacing 3 gives a 24 px top margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = spacing * 8;
        layout.setLayoutParams(params);
    }

    public static String formatDate(Calendar cal) {
        // Calendar.MONTH counts from 0, so January's 0 becomes "01"; Locale.US keeps ASCII digits
        // whatever the device locale.
        return String.format(Locale.US, "%04d-%02d-%02d",
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Touches views, so it must run on the main thread.
     */
    public final void startSearch(String query) {
        lastQuery = query;
        searchActive = true;
        pollCount = 0;
        emptyPollCount = 0;
        errorCount = 0;
        resultsLoaded = false;
        resultsList.clear();
        // sortOrder is reset before renderResults so the sort chips return to their inactive look
        // while the list is empty.
        sortOrder = 0;
        // With resultsList already cleared, this removes the previous cards and hides the sort
        // bar.
        renderResults();
        resultsContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText("Запускаем поиск…");

        // The query is sent from a new thread, keeping network work off the UI thread;
        // BackgroundTask gets this activity to report back through.
        new Thread(new BackgroundTask(this, 9, query)).start();
    }

    public final void scheduleDelayedPoll() {
        // Each call schedules exactly one runnable, three seconds later on the main thread;
        // nothing here cancels an earlier one.
        mainHandler.postDelayed(new SearchWorker(this, 7), 3000);
    }

    public final void showError(String msg) {
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * isFrom picks which index field is preselected; DaySelectListener receives the same label
     * list, so a position maps back to the same label.
     */
    public final void showDayPicker(String title, boolean isFrom) {
        ArrayList days = new ArrayList<>();
        for (int i = 1; i <= 28; i++) {
            days.add(String.valueOf(i));
        }
        ChoiceDialog chooseDayDialog = new ChoiceDialog(this, title, days,
                isFrom ? nightsFromIndex : nightsToIndex,
                new DaySelectListener(this, isFrom, days));
        chooseDayDialog.show();
    }

    public final void updateDateLabels() {
        // "d MMM" in Russian gives the day number and a short month name; the "▾" suffix marks the
        // label as a dropdown.
        SimpleDateFormat format = new SimpleDateFormat("d MMM", Locale.forLanguageTag("ru"));
        dateFromView.setText(format.format(dateFromCalendar.getTime()) + " ▾");
        dateToView.setText(format.format(dateToCalendar.getTime()) + " ▾");
    }

    public final void updateHotelsLabel() {
        // Three cases: options loaded and none picked shows the option count (40 loaded gives
        // "(40)"); any selection shows how many are picked (3 gives "3"); otherwise no count is
        // shown.
        if (!hotelOptions.isEmpty() && selectedHotelIds.isEmpty()) {
            hotelsView.setText("Все отели (" + hotelOptions.size() + ") ▾");
        } else if (!selectedHotelIds.isEmpty()) {
            hotelsView.setText("Выбрано: " + selectedHotelIds.size() + " ▾");
        } else {
            hotelsView.setText("Все отели ▾");
        }
    }

    /**
     * textSize goes to setTextSize(int), which uses sp; spacing is pixels per dp, giving 10 dp
     * side padding, 5 dp top and bottom and a 6 dp right margin. Callers may restyle the chip
     * afterwards.
     */
    public final TextView createChip(int textSize, int spacing, String text) {
        TextView chip = new TextView(this);
        chip.setText(text);
        chip.setTextSize(textSize);
        chip.setTypeface(Typeface.DEFAULT_BOLD);
        chip.setBackgroundResource(R.drawable.bg_chip_inactive);
        chip.setTextColor(getResources().getColor(
                isDarkTheme() ? R.color.teal_dark_theme : R.color.teal));
        chip.setPadding(spacing * 10, spacing * 5, spacing * 10, spacing * 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = spacing * 6;
        chip.setLayoutParams(params);
        return chip;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved theme is applied before the layout is inflated.
        AppPrefs.setThemeMode(AppPrefs.getSavedTheme(this));
        setContentView(R.layout.activity_tour_search);

        departureView = findViewById(R.id.btnDep);
        countryView = findViewById(R.id.btnCountry);
        nightsFromView = findViewById(R.id.btnNightsFrom);
        nightsToView = findViewById(R.id.btnNightsTo);

        adultsView = findViewById(R.id.btnAdults);
        categoryView = findViewById(R.id.btnCategory);
        mealView = findViewById(R.id.btnMeal);
        ratingView = findViewById(R.id.btnRating);
        dateFromView = findViewById(R.id.btnDateFrom);
        dateToView = findViewById(R.id.btnDateTo);
        searchButton = findViewById(R.id.btnSearch);
        charterCheckBox = findViewById(R.id.cbCharter);
        progressBar = findViewById(R.id.progress);
        statusView = findViewById(R.id.statusText);
        errorView = findViewById(R.id.errorText);
        resultsContainer = findViewById(R.id.resultsBox);

        // Each TourSearchClickListener gets this activity plus an integer that selects its action;
        // the same class serves every button below.
        findViewById(R.id.backBtn).setOnClickListener(new TourSearchClickListener(this, 0));
        findViewById(R.id.reloadBtn).setOnClickListener(new TourSearchClickListener(this, 8));
    // The dates are set before updateDateLabels, which would fail on null calendars.
    dateFromCalendar = Calendar.getInstance();
    dateFromCalendar.add(Calendar.DATE, 7);
    dateToCalendar = Calendar.getInstance();
    dateToCalendar.add(Calendar.DATE, 21);
        updateDateLabels();
        dateFromView.setOnClickListener(new TourSearchClickListener(this, 9));
        dateToView.setOnClickListener(new TourSearchClickListener(this, 10));
        searchButton.setOnClickListener(new TourSearchClickListener(this, 11));
        departureView.setOnClickListener(new TourSearchClickListener(this, 12));
        countryView.setOnClickListener(new TourSearchClickListener(this, 13));

    resortsView = findViewById(R.id.btnResorts);
        hotelsView = findViewById(R.id.btnHotels);
        resortsView.setOnClickListener(new TourSearchClickListener(this, 14));
        hotelsView.setOnClickListener(new TourSearchClickListener(this, 15));


        sortBarView = findViewById(R.id.sortBar);
        sortAscView = findViewById(R.id.sortAsc);
        sortDescView = findViewById(R.id.sortDesc);
        sortAscView.setOnClickListener(new TourSearchClickListener(this, 16));
        sortDescView.setOnClickListener(new TourSearchClickListener(this, 1));

        nightsFromView.setOnClickListener(new TourSearchClickListener(this, 2));
        nightsToView.setOnClickListener(new TourSearchClickListener(this, 3));

        adultsView.setOnClickListener(new TourSearchClickListener(this, 4));
        categoryView.setOnClickListener(new TourSearchClickListener(this, 5));
        mealView.setOnClickListener(new TourSearchClickListener(this, 6));
        ratingView.setOnClickListener(new TourSearchClickListener(this, 7));

        // Runs after all view fields are assigned.
        startLoaders();
    }

    /**
     * An index of -1 (nothing chosen), an empty list or an entry without "id" yields 0.
     */
    public final int getSelectedCountryId() {
        JSONObject resort = countryList.optJSONObject(countryIndex);
        return resort != null ? resort.optInt("id", 0) : 0;
    }

    /**
     * Unlike showStatusMessage, this leaves the results container and its cards as they are and
     * only swaps the status line for the error text.
     */
    public final void showFinalError(String msg) {
        searchActive = false;
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        showError(msg);
    }

    /**
     * Re-renders so the current results stay on screen with the message; the container is hidden
     * only when there is nothing to show.
     */
    public final void showStatusMessage(String msg) {
        searchActive = false;
        progressBar.setVisibility(View.GONE);
        statusView.setText(msg);
        statusView.setVisibility(View.VISIBLE);
        renderResults();
        if (resultsList.isEmpty()) {
            resultsContainer.setVisibility(View.GONE);
        }
    }

    public final boolean isDarkTheme() {
        // Reads the night bits of the current configuration, not the saved preference, so it
        // follows whatever mode the activity is running in.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public final void startLoaders() {
        // The three loaders run on separate threads with no ordering between them, so their
        // results can arrive in any order.
        new Thread(new SearchWorker(this, 0)).start();

        new Thread(new SearchWorker(this, 1)).start();

        new Thread(new SearchWorker(this, 2)).start();
    }

    public final void loadHotels() {
        int countryId = getSelectedCountryId();
        // No hotel request is made when getSelectedCountryId yields 0.
        if (countryId == 0) return;

        // A region is sent only when exactly one resort is chosen: [15] gives 15, while [15, 22]
        // or none gives 0.
        int regionId = selectedResortIds.size() == 1 ? (int) selectedResortIds.get(0) : 0;
        // Cleared before the loader starts, so pages for a new country are not appended to the
        // previous country's hotels.
        hotelOptions.clear();
        // One-element arrays let HotelPageLoader change the page number and the more-pages flag in
        // place across its requests.
        int[] page = {1};
        boolean[] hasMore = {true};
        hotelsView.setText("Загружаем отели…");

        new Thread(new HotelPageLoader(this, hasMore, countryId, page, regionId)).start();
    }

    /**
     * isLeft selects the start-date picker. For it, the dialog gets the current start date and
     * today, with no max, min or initial value. For the end-date picker it gets the end date, the
     * start date, a max twenty-one days after the start, a min equal to the start and the end date
     * as initial.
     */
    public final void openDatePicker(boolean isLeft) {
        Calendar today = Calendar.getInstance();
        String from = formatDate(isLeft ? dateFromCalendar : dateToCalendar);
        String to = formatDate(!isLeft ? dateFromCalendar : today);
        String max = null;
        if (!isLeft) {
            // Cloned so adding days moves only the copy and leaves dateFromCalendar unchanged.
            Calendar latest = (Calendar) dateFromCalendar.clone();
            latest.add(Calendar.DATE, 21);
            max = formatDate(latest);
        }
        String min = !isLeft ? formatDate(dateFromCalendar) : null;
        String initial = !isLeft ? formatDate(dateToCalendar) : null;
        DateSelectListener dateSelectListener = new DateSelectListener(this, isLeft);
        CalendarDialog datePickerDialog = new CalendarDialog(this, from, to, max, min, initial, dateSelectListener);
        datePickerDialog.show();
    }

    public final void pollSearchResults() {
        // pollCount is compared before it is incremented, so worker threads start while it reads 0
        // through 40, which is 41 polls. The call after that ends the search with the timeout
        // message. Nothing happens until searchActive is true and searchId is non-zero, so
        // calls arriving after onDestroy or after a final message are dropped.
        if (searchActive && searchId != 0) {
            // Give up after 40 polls
            if (pollCount++ > 40) {
                showStatusMessage("Поиск занял слишком долго — попробуйте обновить");
            } else {
                // Each poll runs on its own new thread.
                new Thread(new SearchWorker(this, 3)).start();
            }
        }
    }

    public final void renderResults() {
        resultsContainer.removeAllViews();
        // Density is truncated to an int, so a density of 2.75 gives 2 and every dp size below
        // rounds down.
        int spacing = (int) getResources().getDisplayMetrics().density;
        // Sorting a copy lets a return to sortOrder 0 restore arrival order.
        ArrayList sortedResults = new ArrayList<>(resultsList);
        if (sortOrder == 1) {
            sortedResults.sort(new ResultComparator(1));
        } else if (sortOrder == 2) {
            sortedResults.sort(new ResultComparator(2));
        }
        Iterator iterator = sortedResults.iterator();

        while (iterator.hasNext()) {
            JSONObject hotelResult = (JSONObject) iterator.next();
            LinearLayout cardLayout = new LinearLayout(this);
            cardLayout.setOrientation(LinearLayout.VERTICAL);
            cardLayout.setBackgroundResource(R.drawable.bg_card);
            int paddingSize = spacing * 12;
            cardLayout.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int marginSize = spacing * 10;
            cardParams.setMargins(0, 0, 0, marginSize);
            cardLayout.setLayoutParams(cardParams);

            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            ImageView hotelImageView = new ImageView(this);
            hotelImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(spacing * 96, spacing * 72);
            imageParams.setMargins(0, 0, marginSize, 0);
            hotelImageView.setLayoutParams(imageParams);
            ImageLoader.loadInto(hotelImageView, hotelResult.optString("picturelink"));
            rowLayout.addView(hotelImageView);
            LinearLayout infoLayout = new LinearLayout(this);
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            infoLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
            TextView hotelNameView = new TextView(this);
            // Math.round turns a category of 3.5 into 4 stars; a missing or non-positive category
            // adds none.
            int starCount = (int) Math.round(hotelResult.optDouble("category", 0.0));
            StringBuilder nameBuilder = new StringBuilder(hotelResult.optString("name"));
            for (int stars = 0; stars < starCount; stars++) {
                nameBuilder.append("★");
            }
            hotelNameView.setText(nameBuilder);
            hotelNameView.setTypeface(Typeface.DEFAULT_BOLD);
            hotelNameView.setTextSize(14.0F);
            hotelNameView.setTextColor(getResources().getColor(
                    isDarkTheme() ? R.color.text_primary_dark : R.color.text_primary_light));
            infoLayout.addView(hotelNameView);

            StringBuilder locationBuilder = new StringBuilder();
            // Parts join as region, then ", " and a non-empty subregion, then " · " and country:
            // region A, subregion B and country C give "A, B · C".
            JSONObject regionObj = hotelResult.optJSONObject("region");
            if (regionObj != null) {
                locationBuilder.append(regionObj.optString("name"));
            }

            JSONObject subRegionObj = hotelResult.optJSONObject("subRegion");
            if (subRegionObj != null && !subRegionObj.optString("name").isEmpty()) {
                locationBuilder.append(locationBuilder.length() > 0 ? ", " : "");
                locationBuilder.append(subRegionObj.optString("name"));
            }

            JSONObject countryObj = hotelResult.optJSONObject("country");
            if (countryObj != null) {
                locationBuilder.append(locationBuilder.length() > 0 ? " · " : "");
                locationBuilder.append(countryObj.optString("name"));
            }
            // Only positive ratings are added, with one decimal and a point as separator because
            // of Locale.US, so 4.25 shows as "4.3".
            double rating = hotelResult.optDouble("rating", 0.0);
            if (rating > 0.0) {
                locationBuilder.append(" · ");
                locationBuilder.append(String.format(Locale.US, "%.1f", rating));
            }
            int seaDistance = hotelResult.optInt("seaDistance", 0);
            if (seaDistance > 0) {
                locationBuilder.append(" · 🏖 ").append(seaDistance).append(" м");
            }
            // The location line is added only when at least one part was found.
            if (locationBuilder.length() > 0) {
                TextView locationView = new TextView(this);
                locationView.setText(locationBuilder);
                locationView.setTextSize(12.0F);
                locationView.setTextColor(getResources().getColor(
                        isDarkTheme() ? R.color.text_secondary_dark : R.color.text_secondary_light));
                infoLayout.addView(locationView);
            }

            rowLayout.addView(infoLayout);
            LinearLayout priceLayout = new LinearLayout(this);
            priceLayout.setOrientation(LinearLayout.VERTICAL);
            priceLayout.setGravity(Gravity.END);
            TextView priceView = new TextView(this);
            priceView.setText("от "
                    + MainActivity.formatThousands(hotelResult.optInt("price", 0)) + " ₽");
            priceView.setTypeface(Typeface.DEFAULT_BOLD);
            priceView.setTextSize(14.0F);
            priceView.setTextColor(getResources().getColor(
                    isDarkTheme() ? R.color.teal_dark_theme : R.color.teal));
            priceLayout.addView(priceView);
            TextView priceNote = new TextView(this);
            priceNote.setText("за тур\nс перелётом");
            priceNote.setTextSize(10.0F);
            priceNote.setGravity(Gravity.END);
            priceNote.setTextColor(getResources().getColor(
                    isDarkTheme() ? R.color.text_secondary_dark : R.color.text_secondary_light));
            priceLayout.addView(priceNote);
            rowLayout.addView(priceLayout);
            cardLayout.addView(rowLayout);

            String desc = hotelResult.optString("hotelDescription");
            String cleanDesc = "";
            if (desc != null && !desc.isEmpty()) {
                // Decode numeric character references, then the common named entities
                Matcher numMatcher = Pattern.compile("&#(\\d+);").matcher(desc);
                StringBuilder descBuilder = new StringBuilder();
                int pos = 0;
                while (numMatcher.find()) {
                    descBuilder.append(desc, pos, numMatcher.start());
                    descBuilder.append(Character.toChars(Integer.parseInt(numMatcher.group(1))));
                    pos = numMatcher.end();
                }
                desc = descBuilder.append(desc, pos, desc.length()).toString()
                        .replace("&nbsp;", "\u00a0").replace("&laquo;", "«")
                        .replace("&raquo;", "»").replace("&ndash;", "–")
                        .replace("&mdash;", "—").replace("&amp;", "&")
                        .replace("&lt;", "<").replace("&gt;", ">").trim();
                cleanDesc = desc;
            }
            // A description that is empty or blank after trimming adds no view.
            if (!cleanDesc.isEmpty()) {
                TextView descView = new TextView(this);
                descView.setText(cleanDesc);
                descView.setTextSize(12.5F);
                descView.setTextColor(getResources().getColor(
                        isDarkTheme() ? R.color.text_secondary_dark : R.color.text_secondary_light));
                descView.setLineSpacing(spacing * 2, 1.0F);
                LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                descParams.topMargin = spacing * 8;
                descView.setLayoutParams(descParams);
                cardLayout.addView(descView);
            }
            JSONArray toursArray = hotelResult.optJSONArray("tours");
            if (toursArray != null) {
                ArrayList toursList = new ArrayList<>();
                // Entries that are not objects are skipped before sorting.
                for (int i = 0; i < toursArray.length(); ++i) {
                    JSONObject tour = toursArray.optJSONObject(i);
                    if (tour != null) {
                        toursList.add(tour);
                    }
                }

                // Sorted with ResultComparator(3); Math.min below shows at most the first three,
                // and fewer when the hotel has fewer.
                toursList.sort(new ResultComparator(3));
                for (int t = 0; t < Math.min(3, toursList.size()); ++t) {
                    JSONObject tourOffer = (JSONObject) toursList.get(t);
                    LinearLayout tourLayout = new LinearLayout(this);
                    tourLayout.setOrientation(LinearLayout.VERTICAL);
                    tourLayout.setPadding(0, spacing * 8, 0, 0);
                    LinearLayout tourRowLayout = new LinearLayout(this);
                    tourRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    tourRowLayout.setGravity(Gravity.CENTER_VERTICAL);
                    TextView tourInfoView = new TextView(this);
                    SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    SimpleDateFormat outputDateFormat = new SimpleDateFormat("d MMM", Locale.forLanguageTag("ru"));
                    String formattedDate = tourOffer.optString("date");

                    // If the date is missing or not yyyy-MM-dd the parse throws, and the raw text,
                    // possibly empty, is shown unchanged.
                    try {
                        formattedDate = outputDateFormat.format(inputDateFormat.parse(formattedDate));
                    } catch (Exception ignored) {
                    }

                    tourInfoView.setText(formattedDate
                            + " · "
                            + tourOffer.optInt("nights", 0) + " ноч.");
                    tourInfoView.setTextSize(13.0F);
                    tourInfoView.setTextColor(getResources().getColor(
                            isDarkTheme() ? R.color.text_secondary_dark : R.color.text_secondary_light));
                    tourInfoView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                    tourRowLayout.addView(tourInfoView);
                    TextView tourPriceView = new TextView(this);
                    tourPriceView.setText(MainActivity.formatThousands(tourOffer.optInt("price", 0)) + " ₽");
                    tourPriceView.setTypeface(Typeface.DEFAULT_BOLD);
                    tourPriceView.setTextSize(14.0F);
                    tourPriceView.setTextColor(getResources().getColor(
                            isDarkTheme() ? R.color.teal_dark_theme : R.color.teal));
                    tourRowLayout.addView(tourPriceView);
                    tourLayout.addView(tourRowLayout);

                    JSONObject operatorObj = tourOffer.optJSONObject("operator");
                    JSONObject mealObj = tourOffer.optJSONObject("meal");
                    String infoText = "";
                    if (operatorObj != null) {
                        // optString with a fallback uses name only when russianName is absent;
                        // separators are added only between parts that exist.
                        infoText = infoText + operatorObj.optString("russianName", operatorObj.optString("name"));
                    }
                    if (mealObj != null) {
                        infoText = infoText + (infoText.isEmpty() ? "" : " · ")
                                + mealObj.optString("russianName", mealObj.optString("name"));
                    }
                    // roomName is used only when roomType is absent, and a JSON null reaches this
                    // point as the text "null", which the next check filters out.
                    String roomName = tourOffer.optString("roomType", tourOffer.optString("roomName"));
                    if (roomName != null && !roomName.isEmpty() && !"null".equals(roomName)) {
                        infoText = infoText + (infoText.isEmpty() ? "" : " · ") + roomName;
                    }
                    if (!infoText.isEmpty()) {
                        TextView infoDetailView = new TextView(this);
                        infoDetailView.setText(infoText);
                        infoDetailView.setTextSize(12.0F);
                        infoDetailView.setTextColor(getResources().getColor(
                                isDarkTheme() ? R.color.text_secondary_dark : R.color.text_secondary_light));
                        tourLayout.addView(infoDetailView);
                    }
                    LinearLayout buttonsLayout = new LinearLayout(this);
                    buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    buttonsParams.topMargin = spacing * 6;
                    buttonsLayout.setLayoutParams(buttonsParams);
                    TextView requestButton = createChip(12, spacing, "💬 Заявка");
                    // The request chip overrides createChip's inactive background and teal text
                    // with the active background and white text.
                    requestButton.setBackgroundResource(R.drawable.bg_chip_active);
                    requestButton.setTextColor(Color.WHITE);
                    // The listener gets both this tour and its hotel; the flight chip below gets
                    // only the tour.
                    requestButton.setOnClickListener(new FavoriteSyncTask(this, tourOffer, hotelResult));
                    buttonsLayout.addView(requestButton);
                    TextView callButton = createChip(14, spacing, "📞");
                    callButton.setOnClickListener(new TourSearchClickListener(this, 17));
                    buttonsLayout.addView(callButton);
                    TextView flightButton = createChip(12, spacing, "✈ Рейс");
                    flightButton.setTextColor(getResources().getColor(
                            isDarkTheme() ? R.color.teal_dark_theme : R.color.teal));
                    flightButton.setOnClickListener(new BookingClickListener(this, 9, tourOffer));
                    buttonsLayout.addView(flightButton);
                    tourLayout.addView(buttonsLayout);
                    cardLayout.addView(tourLayout);
                }

                // Five tours show three rows and a note counting the other 2.
                if (toursList.size() > 3) {
                    TextView moreView = new TextView(this);
                    moreView.setText("Ещё " + (toursList.size() - 3)
                            + " предложений этого отеля");
                    moreView.setTextSize(12.0F);
                    moreView.setTextColor(getResources().getColor(
                            isDarkTheme() ? R.color.text_secondary_dark : R.color.text_secondary_light));
                    moreView.setPadding(0, spacing * 4, 0, 0);
                    cardLayout.addView(moreView);
                }
            }

            resultsContainer.addView(cardLayout);
        }

        boolean hasResults = !resultsList.isEmpty();
        // The sort bar appears only when there are results; both chips are restyled on every
        // render so the active one matches sortOrder.
        sortBarView.setVisibility(hasResults ? View.VISIBLE : View.GONE);
        sortAscView.setBackgroundResource(
                sortOrder == 1 ? R.drawable.bg_chip_active : R.drawable.bg_chip_inactive);
        sortAscView.setTextColor(getResources().getColor(
                sortOrder == 1 ? R.color.chip_active_text : R.color.chip_inactive_text));
        sortAscView.setText(sortOrder == 1 ? "По цене: дешёвые ↑" : "дешёвые ↑");
        sortDescView.setBackgroundResource(
                sortOrder == 2 ? R.drawable.bg_chip_active : R.drawable.bg_chip_inactive);
        sortDescView.setTextColor(getResources().getColor(
                sortOrder == 2 ? R.color.chip_active_text : R.color.chip_inactive_text));
        sortDescView.setText(sortOrder == 2 ? "По цене: дорогие ↓" : "дорогие ↓");
    }

    // A 200 response holds either a bare array or an object with the list under one of the known keys
    public static JSONArray parseToursArray(String[] response) {
        if (response != null) {
            if ("200".equals(response[0])) {
                try {
                    JSONTokener tokener = new JSONTokener(response[1]);
                    // nextValue may yield a value that is neither an array nor an object, such as
                    // a bare string; the cast then throws and the catch below returns null.
                    Object json = tokener.nextValue();
                    if (json instanceof JSONArray) {
                        return (JSONArray) json;
                    } else {
                        JSONObject jsonObject = (JSONObject) json;
                        // Keys are tried in this order and the first array found wins, even if
                        // empty: with both "countries":[] and "list":[1], the empty countries
                        // array is returned.
                        String[] keys = new String[]{"departures", "countries", "meals", "list", "items"};

                        for (int i = 0; i < keys.length; ++i) {
                            String key = keys[i];
                            JSONArray array = jsonObject.optJSONArray(key);
                            if (array != null) {
                                return array;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // Reached for a null response, a status other than 200, a parse failure or no matching
        // key.
        return null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only the flag is cleared; any poll still queued on mainHandler runs but does nothing.
        searchActive = false;
    }

}
