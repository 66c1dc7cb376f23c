package app.listeners;

import app.tasks.PhoneInputHost;

/**
 * Names the screen that a CalendarDialog2 pick goes to; FavoriteSyncTask kind 1 sets its date field.
 */
public final class DateSelectListener {
    public final PhoneInputHost host;

    public DateSelectListener(PhoneInputHost host) {
        this.host = host;
    }
}
