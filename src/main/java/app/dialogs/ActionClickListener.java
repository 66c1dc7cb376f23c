/*
 * Turns a tap on a contact entry into an outside intent: kind 0 opens the dialer with the entry's
 * "tel" value, any other kind opens its "link" in a viewer.
 */
package app.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

import ru.fenmemex.tours.ContactsActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;

    public final JSONObject data;

    public final ContactsActivity context;

    public ActionClickListener(ContactsActivity context, JSONObject jsonObject, int action) {
        this.action = action;
        this.context = context;
        this.data = jsonObject;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // optString gives an empty string for a missing key, so the dialer then opens with
                // a bare "tel:" URI.
                String tel = data.optString("tel");
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
                return;
            }
            default: {
                String link = data.optString("link");
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                return;
            }
        }
    }
}
