/*
 * Handles the calendar dialog's buttons: action 0 moves the dialog's shared calendar back one
 * month, action 1 moves it forward one, each followed by a redraw, and any other action closes the
 * dialog.
 */
package app.dialogs;

import java.util.Calendar;

public final class DialogButtonListener implements android.view.View.OnClickListener {

    public final int action;
    public final CalendarDialog dialog;

    public DialogButtonListener(CalendarDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (action) {
            case 0:
                // Adding across January or December rolls the year.
                dialog.calendar.add(Calendar.MONTH, -1);
                // renderDays must follow the add so that the day grid reflects the changed month.
                dialog.renderDays();
                break;
            case 1:
                dialog.calendar.add(Calendar.MONTH, 1);
                dialog.renderDays();
                break;
            case 2:
            default:
                dialog.dismiss();
                break;
        }
    }
}
