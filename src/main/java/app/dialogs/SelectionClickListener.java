/*
 * Toggles one filter option in the dialog's shared selection list and redraws it. The selected
 * flag is the option's state when this listener was made, and it decides whether the click removes
 * or adds.
 */
package app.dialogs;

import java.util.ArrayList;

public final class SelectionClickListener implements android.view.View.OnClickListener {

    public final FilterDialog dialog;
    public final boolean selected;
    public final FilterOption option;

    public SelectionClickListener(FilterDialog dialog, boolean selected, FilterOption option) {
        this.dialog = dialog;
        this.selected = selected;
        this.option = option;
    }

    @Override
    public final void onClick(android.view.View v) {
        ArrayList selectedValues = dialog.selectedValues;
        if (selected) {
            // Boxing to Integer makes this remove by value; remove with a plain int would remove
            // by index.
            selectedValues.remove(Integer.valueOf(option.value));
        } else {
            int max = dialog.maxSelection;
            // A maxSelection of zero or less means no cap; with a max of 3 and three chosen, the
            // message is shown and nothing is added or redrawn.
            if (max > 0 && selectedValues.size() >= max) {
                dialog.summaryView.setText("Можно выбрать не более " + max);
                return;
            }
            selectedValues.add(Integer.valueOf(option.value));
        }
        dialog.refreshList();
    }
}
