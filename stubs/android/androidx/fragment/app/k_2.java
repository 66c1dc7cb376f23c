package androidx.fragment.app;

import android.app.AlertDialog;
import android.content.Context;

import app.tasks.AlertParams;

/**
 * Stand-in for AppCompat's alert dialog builder: the caller fills b, a() builds a platform
 * AlertDialog from it.
 */
public final class k_2 {
    public final Context context;
    public final Object b = new AlertParams();

    public k_2(Context context) {
        this.context = context;
    }

    public final AlertDialog a() {
        AlertParams params = (AlertParams) b;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(params.title)
                .setMessage(params.message);
        if (params.positiveText != null) {
            builder.setPositiveButton(params.positiveText, params.positiveListener);
        }
        if (params.negativeText != null) {
            builder.setNegativeButton(params.negativeText, params.negativeListener);
        }
        return builder.create();
    }
}
