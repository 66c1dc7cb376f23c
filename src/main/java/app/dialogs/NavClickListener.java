/*
 * Handles a click for a CalendarDialog2. Action 0 moves its calendar back one month and 1 moves it
 * forward one month, each then rebuilding the grid. Any other action dismisses the dialog.
 */
package app.dialogs;

import android.view.View;

import java.util.Calendar;

public final class NavClickListener implements View.OnClickListener {

	public final int action;
	public final CalendarDialog2 owner;

	public NavClickListener(CalendarDialog2 owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
			case 0:
				owner.calendar.add(Calendar.MONTH, -1);
				owner.rebuildGrid();
				break;
			case 1:
				owner.calendar.add(Calendar.MONTH, 1);
				owner.rebuildGrid();
				break;
			default:
				owner.dismiss();
				break;
		}
	}
}
