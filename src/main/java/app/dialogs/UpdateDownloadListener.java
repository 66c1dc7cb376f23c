/*
 * Starts the app update download when the dialog's download button is pressed. It queues a
 * DownloadManager request for "/app/apk" on the currently selected API host, saving it as an APK
 * in the public Downloads folder with a notification, and shows a toast. If any step throws, it
 * opens the same URL with an ACTION_VIEW intent instead.
 */
package app.dialogs;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

public final class UpdateDownloadListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public UpdateDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String[] hosts = ApiClient.baseUrls;

        String url;
        try {
            Object systemService = activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // The host is the ApiClient base URL at baseUrlIndex, so the download comes from
            // whichever server is currently selected.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(hosts[ApiClient.baseUrlIndex] + "/app/apk"));
            request.setTitle("Demo Tours — обновление");
            request.setDescription("APK приложения «Demo Tours»");
            // 1 is the platform's value for showing the notification while downloading and after
            // it completes.
            request.setNotificationVisibility(1);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "demotours-update.apk");
            // The APK MIME type lets the completed download open with the package installer from
            // the notification.
            request.setMimeType("application/vnd.android.package-archive");
            DownloadManager dm = (DownloadManager) systemService;
            dm.enqueue(request);
            url = "Загрузка началась — откройте файл из уведомлений";
            Toast.makeText(activity, url, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            // The fallback hands the same APK URL to any app that can view it, such as a browser.
            // This startActivity is not inside a catch.
            url = hosts[ApiClient.baseUrlIndex] + "/app/apk";
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(viewIntent);
        }
    }
}
