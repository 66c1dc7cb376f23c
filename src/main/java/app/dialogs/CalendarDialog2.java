package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.listeners.DateSelectListener;
import ru.fenmemex.tours.R;

/**
 * The booking calendar: a Monday-first month where only the tour's dates can be picked. A pick
 * goes through FavoriteSyncTask kind 1 to the listener's booking screen.
 */
public final class CalendarDialog2 extends Dialog {

    public final Calendar calendar = Calendar.getInstance();
    public String selectedDate;
    public final DateSelectListener listener;
    public final List<JSONObject> dates;
    public final TextView titleView;
    public final TableLayout gridLayout;
    public final int density;

    public CalendarDialog2(Context context, List<JSONObject> dates, String selectedDate, DateSelectListener listener) {
        super(context);
        this.dates = dates;
        this.selectedDate = selectedDate;
        this.listener = listener;
        this.density = (int) context.getResources().getDisplayMetrics().density;
        // Opens on the month of the chosen date, else on the month of the first tour date.
        String start = selectedDate != null ? selectedDate : dates.get(0).optString("date");
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (start.length() >= 10) {
            calendar.set(Integer.parseInt(start.substring(0, 4)), Integer.parseInt(start.substring(5, 7)) - 1, 1);
        }

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(10 * density, 10 * density, 10 * density, 10 * density);
        card.setBackgroundResource(R.drawable.bg_card);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        String[] navLabels = {"‹", "›", "✕"};
        for (int i = 0; i < 3; i++) {
            TextView nav = new TextView(context);
            nav.setText(navLabels[i]);
            nav.setTextSize(16);
            nav.setPadding(10 * density, 4 * density, 10 * density, 4 * density);
            nav.setBackgroundResource(i < 2 ? R.drawable.bg_chip_active : R.drawable.bg_chip_inactive);
            nav.setTextColor(context.getResources().getColor(i < 2 ? R.color.chip_active_text : R.color.chip_inactive_text));
            nav.setOnClickListener(new NavClickListener(this, i));
            header.addView(nav);
        }
        card.addView(header);

        TableRow weekdays = new TableRow(context);
        for (String wd : CalendarDialog.WEEKDAYS) {
            weekdays.addView(cell(wd));
        }
        TableLayout weekdayTable = new TableLayout(context);
        weekdayTable.setStretchAllColumns(true);
        weekdayTable.addView(weekdays);
        card.addView(weekdayTable);

        gridLayout = new TableLayout(context);
        gridLayout.setStretchAllColumns(true);
        card.addView(gridLayout);
        setContentView(card);
        rebuildGrid();
    }

    /** "1 ночь", "3 ночи", "7 ночей"; no nights gives "". */
    public static String nightsText(int nights) {
        if (nights <= 0) return "";
        int n10 = nights % 10, n100 = nights % 100;
        String word = n10 == 1 && n100 != 11 ? "ночь" : n10 >= 2 && n10 <= 4 && (n100 < 12 || n100 > 14) ? "ночи" : "ночей";
        return nights + " " + word;
    }

    public final TextView cell(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 8 * density, 0, 8 * density);
        return tv;
    }

    /** Draws the calendar's month: tour dates stand out and can be picked, other days are dimmed. */
    public final void rebuildGrid() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        titleView.setText(CalendarDialog.MONTH_NAMES[month] + " " + year);
        gridLayout.removeAllViews();
        // Blank cells before the 1st: Monday gives 0, Sunday 6.
        int blanks = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        TableRow row = new TableRow(getContext());
        for (int i = 0; i < blanks; i++) row.addView(cell(""));
        for (int d = 1; d <= days; d++) {
            String iso = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, d);
            TextView day = cell(String.valueOf(d));
            JSONObject tourDate = null;
            for (JSONObject option : dates) {
                if (iso.equals(option.optString("date"))) tourDate = option;
            }
            if (tourDate != null) {
                day.setBackgroundResource(iso.equals(selectedDate) ? R.drawable.bg_day_sel : R.drawable.bg_day_active);
                day.setTextColor(Color.WHITE);
                day.setTypeface(Typeface.DEFAULT_BOLD);
                day.setOnClickListener(new FavoriteSyncTask(this, iso, nightsText(tourDate.optInt("nights")), 1));
            } else {
                day.setAlpha(0.35f);
            }
            row.addView(day);
            if (row.getChildCount() == 7) {
                gridLayout.addView(row);
                row = new TableRow(getContext());
            }
        }
        while (row.getChildCount() > 0 && row.getChildCount() < 7) row.addView(cell(""));
        if (row.getChildCount() > 0) gridLayout.addView(row);
    }
}
