/*
 * Handles the filter dialog's buttons: action 0 closes it, action 1 closes it and pushes the
 * chosen values into the search screen, and any other action empties the selection and redraws the
 * list. On apply, the adapter's type picks the target: type 1 replaces the resort ids, relabels
 * the resorts view, then resets and reloads hotels, while every other type replaces the hotel ids
 * and relabels them.
 */
package app.dialogs;

import java.util.ArrayList;

import ru.fenmemex.tours.TourSearchActivity;

public final class FilterClickListener implements android.view.View.OnClickListener {

    public final int action;
    public final FilterDialog dialog;

    public FilterClickListener(FilterDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                FilterCallback callback = dialog.callback;
                // With no callback set, applying only closes the dialog.
                if (callback != null) {
                    // The values are copied first, so after addAll the activity's lists and the
                    // dialog's list stay separate objects.
                    ArrayList selectedValues = new ArrayList(dialog.selectedValues);
                    // The callback must be a FilterCallbackAdapter, or this cast throws.
                    FilterCallbackAdapter adapter = (FilterCallbackAdapter) callback;
                    int type = adapter.type;
                    TourSearchActivity activity = adapter.activity;
                    switch (type) {
                        default:
                            java.util.ArrayList hotels = activity.selectedHotelIds;
                            // Clearing before addAll replaces the old choice instead of merging
                            // with it.
                            hotels.clear();
                            hotels.addAll(selectedValues);
                            activity.updateHotelsLabel();
                            break;
                        case 1:
                            java.util.ArrayList resorts = activity.selectedResortIds;
                            resorts.clear();
                            resorts.addAll(selectedValues);
                            // Labels: none selected gives "Все", several give a count, and one
                            // gives its label from resortOptions. If that one is not found, the
                            // label is left unchanged.
                            if (resorts.isEmpty()) {
                                activity.resortsView.setText("Все ▾");
                            } else if (resorts.size() != 1) {
                                activity.resortsView.setText("Выбрано: " + resorts.size() + " ▾");
                            } else {
                                java.util.Iterator iterator = activity.resortOptions.iterator();
                                while (iterator.hasNext()) {
                                    FilterOption option = (FilterOption) iterator.next();
                                    // Example: with resort id 7 as the only choice, an option with
                                    // value 7 and label X makes the view read "X ▾".
                                    if (option.value == ((Integer) resorts.get(0)).intValue()) {
                                        activity.resortsView.setText(option.label + " ▾");
                                        break;
                                    }
                                }
                            }
                            // A change of resorts empties the hotel options and the hotel choice,
                            // relabels hotels and loads them again, so no hotel chosen under the
                            // previous resorts stays selected.
                            activity.hotelOptions.clear();
                            activity.selectedHotelIds.clear();
                            activity.updateHotelsLabel();
                            activity.loadHotels();
                            break;
                    }
                }
                break;
            default:
                // Clearing empties only the dialog's selection; the activity's ids stay as they
                // were until the next apply.
                dialog.selectedValues.clear();
                dialog.refreshList();
                break;
        }
    }
}
