/*
 * Shows a multi-select filter list over FilterOption items, with an optional search field, an
 * optional "all" row, a count summary and an apply button. selectedValues holds the values of the
 * chosen options and is the state every refresh reads. refreshList() rebuilds all rows from items,
 * the search text and that selection. It must run after listContainer and summaryView exist, which
 * is why the constructor calls it last. Row, search and button listeners all receive this dialog,
 * so they can reach selectedValues and refreshList().
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import widget.SearchTextWatcher;

import java.util.ArrayList;
import java.util.List;

import ru.fenmemex.tours.R;
import ru.fenmemex.tours.TourSearchActivity;

public final class FilterDialog extends Dialog {

	/**
	 * Used both as the child count that means the list is empty and as background resource id 0,
	 * which clears a background.
	 */
	public static final int defaultSelection = 0;
	/**
	 * Raw list whose elements are cast to FilterOption in refreshList.
	 */
	public final List items;
	public final FilterCallback callback;
	public final LinearLayout listContainer;
	public final TextView summaryView;
	/**
	 * Stays null unless search is enabled; refreshList checks for null before reading it.
	 */
	public EditText searchField;
	/**
	 * Holds option values as boxed ints. Membership is tested with contains(item.value).
	 */
	public final ArrayList selectedValues = new ArrayList();
	public final boolean showAllOption;
	/**
	 * A value of zero or less means no limit is shown in the summary.
	 */
	public final int maxSelection;
	public final int density;

	public FilterDialog(
			TourSearchActivity activity,
			String title,
			ArrayList items,
			ArrayList initial,
			boolean enableSearch,
			boolean showAllOption,
			int maxSelection,
			FilterCallbackAdapter callback
	) {
		super(activity);
		this.density = (int) activity.getResources().getDisplayMetrics().density;
		this.items = items;
		this.showAllOption = showAllOption;
		this.maxSelection = maxSelection;
		this.callback = callback;

		// The initial values are copied into the dialog's own list. A null list means nothing is
		// selected.
		if (initial != null) {
			selectedValues.addAll(initial);
		}

		LinearLayout contentCard = new LinearLayout(getContext());
		contentCard.setOrientation(LinearLayout.VERTICAL);
		contentCard.setPadding(10 * density, 10 * density, 10*density, 10 * density);
		contentCard.setBackgroundResource(R.drawable.bg_card);
		contentCard.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));

		LinearLayout titleRow = new LinearLayout(getContext());
		titleRow.setOrientation(LinearLayout.HORIZONTAL);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);

		TextView titleView = new TextView(getContext());
		titleView.setText(title);
		titleView.setTextSize(15);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextColor(getContext().getResources().getColor(
				isDarkTheme()
						? R.color.teal_dark_theme
						: R.color.teal
		));
		titleView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		TextView closeBtn = new TextView(getContext());
		closeBtn.setText("✕");
		closeBtn.setTextSize(16);
		closeBtn.setGravity(Gravity.CENTER);
		closeBtn.setTypeface(Typeface.DEFAULT_BOLD);
		closeBtn.setBackgroundResource(R.drawable.bg_chip_inactive);
		closeBtn.setTextColor(isDarkTheme() ? 0xFFB9C6D3 : 0xFF334155);
		closeBtn.setPadding(9 * density, 4 * density, 9 * density, 4 * density);
		LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		closeLp.leftMargin = 4 * density;
		closeBtn.setLayoutParams(closeLp);
		// The same listener class is used with 0 on the close chip, 1 on the apply button and 2 on
		// the "all" row.
		closeBtn.setOnClickListener(new FilterClickListener(this, 0));

		titleRow.addView(titleView);
		titleRow.addView(closeBtn);
		contentCard.addView(titleRow);

		if (enableSearch) {
			searchField = new EditText(getContext());
			searchField.setHint("Поиск по названию…");
			searchField.setTextSize(14);
			searchField.setBackgroundResource(R.drawable.bg_field);
			searchField.setPadding(10 * density, 8 * density, 10 * density, 8 * density);
			searchField.setSingleLine(true);

			LinearLayout.LayoutParams searchFieldLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			searchFieldLp.topMargin = 8 * density;
			searchField.setLayoutParams(searchFieldLp);

			searchField.addTextChangedListener(new SearchTextWatcher(this, 2));
			contentCard.addView(searchField);
		}

		summaryView = new TextView(getContext());
		summaryView.setTextSize(12);
		summaryView.setTextColor(getContext().getResources().getColor(
				isDarkTheme()
						? R.color.text_secondary_dark
						: R.color.text_secondary_light
		));

		LinearLayout.LayoutParams summaryLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		summaryLp.topMargin = 6 * density;
		summaryView.setLayoutParams(summaryLp);
		contentCard.addView(summaryView);

		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setVerticalScrollBarEnabled(false);

		listContainer = new LinearLayout(getContext());
		listContainer.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams listLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		listLp.topMargin = 6 * density;
		scrollView.addView(listContainer, listLp);

		// The list area has a fixed height of 246 units, for example 492 px at density 2. Long
		// lists scroll inside it, and short ones leave empty space.
		LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				41 * 6 * density
		);
		scrollView.setLayoutParams(scrollLp);
		contentCard.addView(scrollView);

		TextView applyBtn = new TextView(getContext());
		applyBtn.setText("Готово");
		applyBtn.setTextSize(15);
		applyBtn.setTypeface(Typeface.DEFAULT_BOLD);
		applyBtn.setGravity(Gravity.CENTER);
		applyBtn.setTextColor(Color.WHITE);
		applyBtn.setBackgroundResource(R.drawable.bg_chip_active);
		applyBtn.setPadding(12 * density, 10 * density, 12 * density, 10 * density);

		LinearLayout.LayoutParams applyBtnLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		applyBtnLp.topMargin = 10 * density;
		applyBtn.setLayoutParams(applyBtnLp);
		applyBtn.setOnClickListener(new FilterClickListener(this, 1));
		contentCard.addView(applyBtn);

		// The outer frame is built last and wraps the card. Its color follows night mode.
		LinearLayout mainContainer = new LinearLayout(getContext());
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		mainContainer.setPadding(10 * density, 10 * density, 10 * density, 10 * density);
		mainContainer.setBackgroundColor(isDarkTheme() ? 0xFF0A1420 : 0xFFE4E7EB);
		mainContainer.addView(contentCard);

		setContentView(mainContainer);
		// Fills the list and summary once, before the dialog is shown.
		refreshList();
	}

	public final boolean isDarkTheme() {
		int nightMode = getContext().getResources().getConfiguration().uiMode
				& android.content.res.Configuration.UI_MODE_NIGHT_MASK;
		return nightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES;
	}

	/**
	 * Clears and rebuilds every row. Each row's look and the selection state captured by its
	 * listener therefore match selectedValues as of the last call.
	 */
	public final void refreshList() {
		listContainer.removeAllViews();

		String searchQuery = "";
		if (searchField != null) {
			// The query is trimmed and lower-cased, so " Ri " becomes "ri" and matches a label
			// such as "Rio". An empty query keeps every item.
			searchQuery = searchField.getText().toString().trim().toLowerCase();
		}

		ArrayList selected = selectedValues;

		// The "all" row shows as selected exactly when no value is selected.
		if (showAllOption) {
			LinearLayout allRow = createOptionRow(
					"Все",
					true,
					selected.isEmpty(),
					new FilterClickListener(this, 2)
			);
			listContainer.addView(allRow);

			View divider = new View(getContext());
			divider.setBackgroundColor(0x22888888);
			LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			divider.setLayoutParams(divLp);
			listContainer.addView(divider);
		}

		for (Object objItem : items) {
			FilterOption item = (FilterOption) objItem;
			if (searchQuery.isEmpty() == false
					&& item.label.toLowerCase().contains(searchQuery) == false) {
				continue;
			}

			// Each row's listener captures the row's selected state and its option at build time.
			boolean rowSelected = selected.contains(item.value);
			SelectionClickListener clickListener = new SelectionClickListener(this, rowSelected, item);

			LinearLayout row = createOptionRow(item.label, false, rowSelected, clickListener);
			listContainer.addView(row);
		}

		// The empty message appears only when no child was added. With showAllOption, the "all"
		// row and divider are always present, so the message can only show without that option.
		// The message text tells an empty item list apart from a search with no matches.
		if (listContainer.getChildCount() == defaultSelection) {
			TextView emptyMsg = new TextView(getContext());
			emptyMsg.setText(
					items.isEmpty()
							? "Список загружается…"
							: "Ничего не найдено — измените поиск"
			);
			emptyMsg.setTextSize(13);
			emptyMsg.setTextColor(getContext().getResources().getColor(
					isDarkTheme()
							? R.color.text_secondary_dark
							: R.color.text_secondary_light
			));
			emptyMsg.setPadding(8 * density, 10 * density, 8 * density, 10 * density);
			listContainer.addView(emptyMsg);
		}

		// With a limit, the summary shows the count out of the limit, for example 2 of 3. Without
		// a limit, it shows the count, or nothing when no value is chosen.
		if (maxSelection > 0) {
			summaryView.setText("Выбрано: " + selected.size() + " из " + maxSelection);
		} else {
			summaryView.setText(!selected.isEmpty() ? "Выбрано: " + selected.size() : "");
		}
	}

	/**
	 * Builds one tappable row. isAll only switches the label to bold. A selected row gets the
	 * active chip background, white text and a trailing check mark.
	 */
	public final LinearLayout createOptionRow(String label, boolean isAll, boolean isSelected, View.OnClickListener clickListener) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(10 * density, 10 * density, 10 * density, 10 * density);
		row.setBackgroundResource(isSelected ? R.drawable.bg_chip_active : defaultSelection);
		row.setOnClickListener(clickListener);

		TextView labelView = new TextView(getContext());
		labelView.setText(label);
		labelView.setTextSize(14);
		labelView.setTypeface(isAll ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		labelView.setTextColor(isSelected ? Color.WHITE : getContext().getResources().getColor(isDarkTheme() ? R.color.text_primary_dark : R.color.text_primary_light));
		// Zero width with weight 1 lets the label fill the row and pushes the check mark to the
		// right edge.
		labelView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		row.addView(labelView);

		if (isSelected) {
			TextView checkMark = new TextView(getContext());
			checkMark.setText("✓");
			checkMark.setTextSize(14);
			checkMark.setTypeface(Typeface.DEFAULT_BOLD);
			checkMark.setTextColor(Color.WHITE);
			row.addView(checkMark);
		}

		return row;
	}

	@Override
	public final void show() {
		super.show();
		// After super.show(), the window background is made transparent and the window is
		// stretched to full width.
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
