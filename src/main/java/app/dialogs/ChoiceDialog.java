/*
 * Shows a titled, scrollable single-choice list with the item at selectedIndex highlighted. The
 * constructor builds the whole view tree at once: a themed outer frame, then a card holding a
 * title bar with a close chip and one text row per item. show() only adjusts the window. The close
 * chip and each row get listeners that hold this dialog, and each row's listener also gets that
 * row's index.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import ru.fenmemex.tours.R;

public final class ChoiceDialog extends Dialog {

	/**
	 * Passed to setBackgroundResource, where resource id 0 means no background.
	 */
	public static final int defaultSelection = 0;
	/**
	 * Raw list. Each element is cast to CharSequence when its row is built, so any other element
	 * type fails at that cast.
	 */
	public final List items;
	public final int selectedIndex;
	public final IndexPickListener listener;

	public ChoiceDialog(Context context, String title, List items, int selectedIndex, IndexPickListener listener) {
		super(context);
		this.items = items;
		this.selectedIndex = selectedIndex;
		this.listener = listener;
		// Density truncated to an int. Padding and margins are multiples of it; for example, 8
		// units is 16 px at density 2.
		int density = (int) context.getResources().getDisplayMetrics().density;

		LinearLayout cardContainer = new LinearLayout(getContext());
		cardContainer.setOrientation(LinearLayout.VERTICAL);
		cardContainer.setPadding(8 * density, 8 * density, 8 * density, 8 * density);
		cardContainer.setBackgroundResource(R.drawable.bg_card);

		LinearLayout mainContainer = new LinearLayout(getContext());
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		mainContainer.setPadding(10 * density, 10 * density, 10 * density, 10 * density);
		mainContainer.setBackgroundColor(isDarkTheme() ? 0xFF0A1420 : 0xFFE4E7EB);
		mainContainer.addView(cardContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));

		// Title bar
		LinearLayout titleBar = new LinearLayout(getContext());
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);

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
		closeBtn.setOnClickListener(new DismissClickListener(9, this));

		titleBar.addView(titleView);
		titleBar.addView(closeBtn);
		cardContainer.addView(titleBar);

		ScrollView scrollView = new ScrollView(getContext());
		// The list scrolls when its items are taller than the space the dialog gets, with the
		// scrollbar hidden.
		scrollView.setVerticalScrollBarEnabled(false);

		LinearLayout listLayout = new LinearLayout(getContext());
		listLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams scrollViewLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		scrollViewLp.topMargin = 6 * density;
		scrollView.addView(listLayout, scrollViewLp);

		// Builds one row per item, in list order. An empty list leaves only the title bar. If
		// selectedIndex is outside 0..size-1, no row is highlighted.
		for (int i = 0; i < this.items.size(); i++) {
			TextView itemView = new TextView(getContext());
			itemView.setText((CharSequence) this.items.get(i));
			itemView.setTextSize(14);
			itemView.setTypeface(Typeface.DEFAULT_BOLD);
			boolean isActive = i == this.selectedIndex;
			// The active row gets the active chip background and white text. Other rows get no
			// background and the theme's primary text color.
			itemView.setBackgroundResource(isActive ? R.drawable.bg_chip_active : defaultSelection);
			itemView.setTextColor(isActive ? Color.WHITE : getContext().getResources().getColor(isDarkTheme() ? R.color.text_primary_dark : R.color.text_primary_light));
			itemView.setPadding(12 * density, 10 * density, 12 * density, 10 * density);
			// The loop index is captured per row, so the listener can tell which item was tapped.
			itemView.setOnClickListener(new ActionClickListener2(i, 3, this));
			listLayout.addView(itemView);
		}

		cardContainer.addView(scrollView, new LinearLayout.LayoutParams(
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

	@Override
	public final void show() {
		// After super.show(), the window background is made transparent so the outer frame's color
		// shows through. The window is also stretched to full width instead of the default dialog
		// width.
		super.show();
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
