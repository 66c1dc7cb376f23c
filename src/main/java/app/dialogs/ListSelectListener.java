package app.dialogs;

import java.util.List;

import ru.fenmemex.tours.TourSearchActivity;

/**
 * Kind 0 picks the number of adults (kept in adultsIndex), kind 1 the meal (kept in
 * mealIndex, 0 being "Любое"). Each relabels its button with the picked name.
 */
public final class ListSelectListener implements IndexPickListener {
    public final TourSearchActivity activity;
    public final List names;
    public final int kind;

    public ListSelectListener(TourSearchActivity activity, List names, int kind) {
        this.activity = activity;
        this.names = names;
        this.kind = kind;
    }

    @Override
    public final void onIndexPicked(int index) {
        if (kind == 0) {
            activity.adultsIndex = index;
            activity.adultsView.setText(names.get(index) + " ▾");
        } else {
            activity.mealIndex = index;
            activity.mealView.setText(names.get(index) + " ▾");
        }
    }
}
