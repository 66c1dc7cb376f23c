/*
 * Shows an update prompt for a newer app version. It fills the dialog builder's parameter object
 * directly with a title, a message comparing the installed version to the new one, and two
 * buttons. "Скачать" starts the download through UpdateDownloadListener. "Позже" hands the
 * preferences and postponeCount to UpdateLaterListener. Building and showing happen in run, so the
 * caller decides which thread runs it.
 */
package app.dialogs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import app.tasks.AlertParams;

public final class UpdateDialogRunnable implements Runnable {
    public final Activity activity;

    public final String version;

    public final SharedPreferences prefs;

    public final int postponeCount;

    public UpdateDialogRunnable(Activity activity, String version, SharedPreferences prefs, int postponeCount) {
        this.activity = activity;
        this.version = version;
        this.prefs = prefs;
        this.postponeCount = postponeCount;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        String newVersion = this.version;
        // Title, message, buttons and listeners are set on the builder's P fields instead of
        // through builder setters.
        AlertParams param = builder.P;
        param.title = "Доступно обновление " + newVersion;

        String versionName;
        // The installed version name comes from PackageManager for this app's own package. If the
        // lookup throws, "?" is shown instead.
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (Exception ignored) {
            versionName = "?";
        }

        String sb = "Установлена версия " + versionName + ". Скачать новую (" + newVersion + ")?";
        param.message = sb;
        UpdateDownloadListener updateListener = new UpdateDownloadListener(activity);
        param.positiveText = "Скачать";
        param.positiveListener = updateListener;

        // postponeCount is only passed through to the "later" listener along with the preferences.
        UpdateLaterListener laterListener = new UpdateLaterListener(prefs, postponeCount);
        param.negativeText = "Позже";
        param.negativeListener = laterListener;

        builder.create().show();
    }
}
