package app.dialogs;

import java.util.ArrayList;

public final class SelectionClickListener implements android.view.View.OnClickListener {

    public final MultiSelectDialog dialog;
    public final boolean selected;
    public final ChoiceItem option;

    public SelectionClickListener(MultiSelectDialog dialog, boolean selected, ChoiceItem option) {
        this.dialog = dialog;
        this.selected = selected;
        this.option = option;
    }

    @Override
    public final void onClick(android.view.View v) {
        MultiSelectDialog dialog = this.dialog;
        ArrayList selectedValues = dialog.selectedValues;
        // The selected state was captured when this listener was made; refreshList redraws the
        // list afterward.
        boolean selected = this.selected;
        ChoiceItem option = this.option;
        if (selected) {
            // The value is boxed so remove drops that value, not an index.
            selectedValues.remove(Integer.valueOf(option.value));
        } else {
            int max = dialog.maxSelection;
            // A maxSelection of 0 or less means no limit. At the limit, a message is shown and
            // nothing is added.
            if (max > 0 && selectedValues.size() >= max) {
                dialog.summaryView.setText("Можно выбрать не более " + max);
                return;
            }
            selectedValues.add(Integer.valueOf(option.value));
        }
        dialog.refreshList();
    }
}
