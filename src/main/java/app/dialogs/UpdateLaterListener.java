package app.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * "Позже" in the update prompt: counts the postponement. MainActivity stops asking about a version
 * once it was postponed three times.
 */
public final class UpdateLaterListener implements DialogInterface.OnClickListener {
    public final SharedPreferences prefs;

    public final int postponeCount;

    public UpdateLaterListener(SharedPreferences prefs, int postponeCount) {
        this.prefs = prefs;
        this.postponeCount = postponeCount;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        prefs.edit().putInt("update_later_count", postponeCount + 1).apply();
    }
}
