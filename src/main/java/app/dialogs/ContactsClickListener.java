package app.dialogs;

import android.content.res.Configuration;
import android.view.View;

import ru.fenmemex.tours.ContactsActivity;

import app.tasks.AppPrefs;

/**
 * The contacts screen's theme button (kind 1). It switches between light (1) and dark (2), starting
 * from the saved choice or, when none is saved, from the theme shown now, keeps the choice under
 * "theme" and recreates the screen, which PhoneInputHost then attaches in the new theme.
 */
public final class ContactsClickListener implements View.OnClickListener {

    public final ContactsActivity activity;
    public final int kind;

    public ContactsClickListener(ContactsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        ContactsActivity contacts = this.activity;
        int saved = AppPrefs.getSavedTheme(contacts);
        boolean dark = saved == 2 || (saved != 1 && (contacts.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        int mode = dark ? 1 : 2;
        AppPrefs.prefs(contacts).edit().putInt("theme", mode).apply();
        AppPrefs.setThemeMode(mode);
        contacts.recreate();
    }
}
