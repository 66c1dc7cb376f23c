package app.dialogs;

import android.app.Dialog;
import android.view.View;

/**
 * Kind 6 closes a SheetDialog, kind 9 a ChoiceDialog: both dismiss the dialog they hold.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final int kind;
    public final Object dialog;

    public DismissClickListener(int kind, Object dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ((Dialog) dialog).dismiss();
    }
}
