package app.dialogs;

import android.content.Context;

import java.util.List;

import app.callbacks.ChoiceCallback;

/**
 * The city picker: a ChoiceDialog over the options with the current one marked; the pick goes to
 * the callback.
 */
public final class OptionsDialog implements IndexPickListener {
    public final List<String> options;

    public final ChoiceCallback callback;

    public final ChoiceDialog dialog;

    public OptionsDialog(Context context, List<String> options, String current, ChoiceCallback callback) {
        this.options = options;
        this.callback = callback;
        // indexOf gives -1 for a current value not in the list, so no row is marked.
        this.dialog = new ChoiceDialog(context, "Город", options, options.indexOf(current), this);
    }

    public final void show() {
        dialog.show();
    }

    @Override
    public final void onIndexPicked(int index) {
        callback.onChoice(options.get(index));
    }
}
