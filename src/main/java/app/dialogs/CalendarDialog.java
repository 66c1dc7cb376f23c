/*
 * Shows a month grid for picking a date given as yyyy-MM-dd text. The constructor builds a header
 * with a title and three chip buttons, a weekday row and an empty grid table, and positions the
 * calendar on the month of the passed date. show() then calls renderDays(), which fills the title
 * and the grid from the calendar field. The calendar, selectedDate and date bounds are public
 * fields read on every render, and header and day-cell listeners receive this dialog. Bounds and
 * range are compared as strings, which matches date order only for zero-padded yyyy-MM-dd values.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import app.dialogs.BookingClickListener;
import ru.fenmemex.tours.R;

public final class CalendarDialog extends Dialog {

	public static final String[] MONTH_NAMES = {
			"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
			"Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"
	};
	public static final String[] WEEKDAYS = {
			"пн", "вт", "ср", "чт", "пт", "сб", "вс"
	};

	public final DateSelectListener listener;
	/**
	 * Null bounds become empty strings. renderDays treats an empty bound as no limit, and the
	 * range highlight needs both ends to be non-empty.
	 */
	public final String minDate, maxDate, rangeStart, rangeEnd;
	public String selectedDate;
	public final Calendar calendar;
	public final TextView titleView;
	public final TableLayout gridLayout;
	/**
	 * Display density truncated to an int, so 2.75 gives 2 and 0.75 gives 0. Every pixel size in
	 * this dialog is a multiple of it.
	 */
	public final int density;
	/**
	 * Height of each day cell and spacer in pixels; the width comes from the column weight
	 * instead.
	 */
	public final int cellSize;

	public CalendarDialog(
			Context context,
			String dateStr,
			String minDateVal,
			String maxDateVal,
			String rangeStrVal,
			String rangeEndVal,
			DateSelectListener listener
	) {
		super(context);
		this.selectedDate = dateStr;
		this.minDate = minDateVal != null ? minDateVal : "";
		this.maxDate = maxDateVal != null ? maxDateVal : "";
		this.rangeStart = rangeStrVal != null ? rangeStrVal : "";
		this.rangeEnd = rangeEndVal != null ? rangeEndVal : "";
		this.listener = listener;
		this.density = (int) context.getResources().getDisplayMetrics().density;
		// For example, 46 units is 92 px at density 2.
		this.cellSize = 46 * density;
		this.calendar = Calendar.getInstance();

		// Only a 10-character value is parsed. The year is read from characters 0-3 and the month
		// from 5-6, and the day is set to 1, because the calendar only tracks which month is
		// shown. Parse failures are swallowed.
		if (dateStr != null && dateStr.length() == 10) {
			try {
				// clear() drops the current time-of-day fields, so only the year, month and day
				// set next remain.
				calendar.clear();
				calendar.set(
						Integer.parseInt(dateStr.substring(0, 4)),
						Integer.parseInt(dateStr.substring(5, 7)) - 1,
						1
				);
			} catch (Exception ignored) {}
		}

		LinearLayout cardContainer = new LinearLayout(getContext());
		cardContainer.setOrientation(LinearLayout.VERTICAL);
		cardContainer.setPadding(8 * density, 8 * density, 8 * density, 8 * density);
		cardContainer.setBackgroundResource(R.drawable.bg_card);

		LinearLayout mainContainer = new LinearLayout(getContext());
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		mainContainer.setPadding(10 * density, 10 * density, 10 * density, 10 * density);
		// The outer frame's color follows the night-mode check. The window behind it is made
		// transparent in show().
		mainContainer.setBackgroundColor(isDarkTheme() ? 0xFF0A1420 : 0xFFE4E7EB);
		mainContainer.addView(cardContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));

		// Header row
		LinearLayout headerRow = new LinearLayout(getContext());
		headerRow.setOrientation(LinearLayout.HORIZONTAL);
		headerRow.setGravity(Gravity.CENTER_VERTICAL);

		titleView = new TextView(getContext());
		titleView.setTextSize(15);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextColor(getContext().getResources().getColor(
				isDarkTheme()
						? R.color.teal_dark_theme
						: R.color.teal
		));
		titleView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		TextView prevBtn = createChip("‹", true);
		TextView nextBtn = createChip("›", true);
		TextView closeBtn = createChip("✕", false);

		// One listener class serves all three header chips. The int argument tells it which chip
		// was pressed.
		prevBtn.setOnClickListener(new DialogButtonListener(this, 0));
		nextBtn.setOnClickListener(new DialogButtonListener(this, 1));
		closeBtn.setOnClickListener(new DialogButtonListener(this, 2));

		headerRow.addView(titleView);
		headerRow.addView(prevBtn);
		headerRow.addView(nextBtn);
		headerRow.addView(closeBtn);
		cardContainer.addView(headerRow);

		// Weekdays row
		TableRow weekdayRow = new TableRow(getContext());
		// Weekday labels start on Monday, which matches the blank-cell offset computed in
		// renderDays.
		for (String wd : WEEKDAYS) {
			TextView tv = new TextView(getContext());
			tv.setText(wd);
			tv.setTextSize(10);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextColor(getContext().getResources().getColor(
					isDarkTheme()
							? R.color.teal_dark_theme
							: R.color.teal
			));
			// Zero width with weight 1 splits the row into seven equal columns; the height wraps the text.
			TableRow.LayoutParams lp = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
			lp.setMargins(density, density, density, density);
			tv.setLayoutParams(lp);
			weekdayRow.addView(tv);
		}

		TableLayout weekdayTable = new TableLayout(getContext());
		// Stretching all columns here and in the grid, with equal weights in both, keeps each
		// weekday header above its day column.
		weekdayTable.setStretchAllColumns(true);
		weekdayTable.addView(weekdayRow);
		LinearLayout.LayoutParams wdTableLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		wdTableLp.topMargin = 6 * density;
		cardContainer.addView(weekdayTable, wdTableLp);

		// Grid
		gridLayout = new TableLayout(getContext());
		gridLayout.setStretchAllColumns(true);
		cardContainer.addView(gridLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));

		setContentView(mainContainer);
	}

	/**
	 * Reads the night bits of the current configuration's uiMode. Only an explicit night-yes value
	 * counts as dark.
	 */
	public final boolean isDarkTheme() {
		int nightMode = getContext().getResources().getConfiguration().uiMode
				& android.content.res.Configuration.UI_MODE_NIGHT_MASK;
		return nightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES;
	}

	/**
	 * Navigation chips get the active background with white text. The close chip gets the inactive
	 * background with a theme-dependent grey.
	 */
	public final TextView createChip(String text, boolean isNav) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setBackgroundResource(isNav ? R.drawable.bg_chip_active : R.drawable.bg_chip_inactive);
		tv.setTextColor(isNav ? Color.WHITE : (isDarkTheme() ? 0xFFB9C6D3 : 0xFF334155));
		tv.setPadding(9 * density, 4 * density, 9 * density, 4 * density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		lp.leftMargin = 4 * density;
		tv.setLayoutParams(lp);
		return tv;
	}

	/**
	 * Rebuilds the title and grid for the month held in calendar, discarding the old rows first,
	 * so it can run again after the calendar moves. Cells are appended left to right, and a row is
	 * flushed to the grid as soon as it holds seven.
	 */
	public final void renderDays() {
		titleView.setText(MONTH_NAMES[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR));
		gridLayout.removeAllViews();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		Calendar monthStart = Calendar.getInstance();
		monthStart.clear();
		// A fresh, cleared Calendar pins the 1st of the month without touching the shared
		// calendar.
		monthStart.set(year, month, 1);

		// Number of empty cells before the 1st in a Monday-first week
		int firstWeek = (monthStart.get(Calendar.DAY_OF_WEEK) + 6) % 7 - 1;
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Monday gives (2+6)%7-1 = 0 blanks and
		// Wednesday gives (4+6)%7-1 = 2. Sunday gives -1, which is corrected here to 6 blanks.
		if (firstWeek < 0) firstWeek = 6;
		int daysInMonth = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);

		TableRow row = new TableRow(getContext());
		// Invisible spacers take the same weight, height and margins as day cells, so the 1st
		// lands in its weekday column.
		for (int i = 0; i < firstWeek; i++) {
			View vSpacer = new View(getContext());
			TableRow.LayoutParams blankLp = new TableRow.LayoutParams(0, cellSize, 1.0f);
			blankLp.setMargins(density, density, density, density);
			vSpacer.setLayoutParams(blankLp);
			vSpacer.setAlpha(0f);
			row.addView(vSpacer);
		}

		for (int d = 1; d <= daysInMonth; d++) {
			// Locale.US keeps the digits ASCII, so the string compares correctly against the bound
			// and range strings.
			String dateStr = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, d);
			boolean inRange = true;
			// Both bounds are inclusive: a day equal to minDate or maxDate stays selectable.
			if (!minDate.isEmpty() && dateStr.compareTo(minDate) < 0) inRange = false;
			if (!maxDate.isEmpty() && dateStr.compareTo(maxDate) > 0) inRange = false;
			boolean isSelected = dateStr.equals(selectedDate);
			boolean isRangeActive = !rangeStart.isEmpty() && !rangeEnd.isEmpty();
			// The range highlight is inclusive at both ends.
			boolean inActiveRange = isRangeActive && dateStr.compareTo(rangeStart) >= 0 && dateStr.compareTo(rangeEnd) <= 0;

			LinearLayout cell = new LinearLayout(getContext());
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			TableRow.LayoutParams celLp = new TableRow.LayoutParams(0, cellSize, 1.0f);
			celLp.setMargins(density, density, density, density);
			cell.setLayoutParams(celLp);

			TextView label = new TextView(getContext());
			label.setText(String.valueOf(d));
			label.setTextSize(14);
			label.setGravity(Gravity.CENTER);

			// Styling follows a fixed priority: selection wins over the range highlight, which
			// wins over plain styling.
			if (isSelected) {
				cell.setBackgroundResource(R.drawable.bg_day_sel);
				label.setTextColor(0xFFF59E0B);
				label.setTypeface(Typeface.DEFAULT_BOLD);
			} else if (inActiveRange) {
				cell.setBackgroundResource(R.drawable.bg_day_active);
				label.setTextColor(Color.WHITE);
			} else {
				cell.setBackgroundResource(R.drawable.bg_card);
				label.setTextColor(inRange
						? getContext().getResources().getColor(isDarkTheme() ? R.color.text_primary_dark : R.color.text_primary_light)
						: 0x66FFFFFF);
			}

			cell.addView(label);

			// Out-of-range days are dimmed and get no click listener, so they cannot be picked.
			if (!inRange) {
				cell.setAlpha(0.35f);
			} else {
				cell.setOnClickListener(new BookingClickListener(this, 7, dateStr));
			}
			row.addView(cell);

			if (row.getChildCount() == 7) {
				gridLayout.addView(row);
				row = new TableRow(getContext());
			}
		}

		// Pads the last partial row to seven cells. For example, a 31-day month starting on
		// Wednesday has 2 blanks + 31 days = 33 cells. That makes four full rows, and the fifth
		// row of five cells gets two spacers. If the last row was already flushed, the new row is
		// empty and nothing is added.
		while (row.getChildCount() > 0 && row.getChildCount() < 7) {
			View vSpacer = new View(getContext());
			TableRow.LayoutParams blankLp = new TableRow.LayoutParams(0, cellSize, 1.0f);
			blankLp.setMargins(density, density, density, density);
			vSpacer.setLayoutParams(blankLp);
			vSpacer.setAlpha(0f);
			row.addView(vSpacer);
		}
		if (row.getChildCount() > 0) {
			gridLayout.addView(row);
		}
	}

	@Override
	public final void show() {
		// Each show makes the window background transparent, stretches the window to full width
		// and re-renders the grid from the current calendar state.
		super.show();
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		renderDays();
	}
}
