package app.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

import ru.fenmemex.tours.ContactsActivity;

/**
 * Opens the dialer or a link for one contact entry. Action 0 dials, and any other action opens the
 * link.
 */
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
        int action = this.action;
        JSONObject data = this.data;
        Context context = this.context;
        switch (action) {
            case 0: {
                int noValue = ContactsActivity.INITIAL_STATE;
                // The cast always succeeds because the field is declared as ContactsActivity.
                ContactsActivity act = (ContactsActivity) context;
                String tel = data.optString("tel");
                // DIAL only fills in the number, and the user still places the call. A missing tel
                // key gives optString's "".
                act.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tel)));
                return;
            }
            default: {
                int noValue2 = ContactsActivity.INITIAL_STATE;
                ContactsActivity act2 = (ContactsActivity) context;
                String link = data.optString("link");
                act2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(link)));
                return;
            }
        }
    }
}
