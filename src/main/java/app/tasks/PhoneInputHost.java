package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The common base of the app's screens. Each screen is attached with the theme saved in the
 * preferences: 1 forces light, 2 forces dark, anything else follows the system.
 */
public class PhoneInputHost extends Activity {

    public final Bundle savedState = new Bundle();

    public final Bundle getSavedState() {
        return savedState;
    }

    @Override
    protected void attachBaseContext(Context base) {
        AppPrefs.setThemeMode(AppPrefs.getSavedTheme(base));
        if (AppPrefs.themeMode != 1 && AppPrefs.themeMode != 2) {
            super.attachBaseContext(base);
            return;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (AppPrefs.themeMode == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        super.attachBaseContext(base.createConfigurationContext(config));
    }
}
