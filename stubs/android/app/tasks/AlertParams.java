package app.tasks;

import android.content.DialogInterface;

/**
 * Stand-in for AppCompat's alert dialog parameters: what AlertDialog.Builder.create() puts in the
 * dialog.
 */
public final class AlertParams {
    public String title;
    public String message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;
}
