/*
 * Stores a search activity and a boolean flag together, with no other behaviour.
 */
package app.dialogs;

import ru.fenmemex.tours.TourSearchActivity;

public final class DateSelectListener {
    public final boolean flag;
    public final TourSearchActivity activity;

    public DateSelectListener(TourSearchActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }
}
