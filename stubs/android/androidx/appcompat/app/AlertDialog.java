package androidx.appcompat.app;

import android.content.Context;

import app.tasks.AlertParams;

/**
 * Stand-in for AppCompat's alert dialog: its Builder, whose caller fills P, builds a platform
 * AlertDialog from it.
 */
public final class AlertDialog {

    /**
     * Stand-in for AppCompat's alert dialog builder: create() builds the dialog from P.
     */
    public static final class Builder {
        public final Context context;
        public final AlertParams P = new AlertParams();

        public Builder(Context context) {
            this.context = context;
        }

        public final android.app.AlertDialog create() {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context)
                    .setTitle(P.title)
                    .setMessage(P.message);
            if (P.positiveText != null) {
                builder.setPositiveButton(P.positiveText, P.positiveListener);
            }
            if (P.negativeText != null) {
                builder.setNegativeButton(P.negativeText, P.negativeListener);
            }
            return builder.create();
        }
    }
}
