/*
 * Opens a URL in whatever app handles ACTION_VIEW, started from the adapter's host. Kind 0 comes
 * from chat images and kind 1 from chat documents, and both take the same path.
 */
package app.dialogs;

import android.content.Intent;
import android.net.Uri;

import ru.fenmemex.tours.ChatActivity;

public final class LinkClickListener implements android.view.View.OnClickListener {

    public final int kind;
    public final TourListAdapter adapter;
    public final String url;

    public LinkClickListener(TourListAdapter adapter, String url, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0:
            default:
                ((ChatActivity) adapter.host).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            case 1:
                ((ChatActivity) adapter.host).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
        }
    }
}
