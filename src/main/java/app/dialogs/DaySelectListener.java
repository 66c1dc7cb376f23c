package app.dialogs;

import java.util.List;

import ru.fenmemex.tours.TourSearchActivity;

/**
 * Picks the nights' lower (isFrom) or upper bound; the index is kept in nightsFromIndex or
 * nightsToIndex and the button shows the picked day.
 */
public final class DaySelectListener implements IndexPickListener {
    public final TourSearchActivity activity;
    public final boolean isFrom;
    public final List days;

    public DaySelectListener(TourSearchActivity activity, boolean isFrom, List days) {
        this.activity = activity;
        this.isFrom = isFrom;
        this.days = days;
    }

    @Override
    public final void onIndexPicked(int index) {
        if (isFrom) {
            activity.nightsFromIndex = index;
            activity.nightsFromView.setText(days.get(index) + " ▾");
        } else {
            activity.nightsToIndex = index;
            activity.nightsToView.setText(days.get(index) + " ▾");
        }
    }
}
