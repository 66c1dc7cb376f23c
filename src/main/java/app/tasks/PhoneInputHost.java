package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.android.material.timepicker.a_2;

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
        a_2.i(a_2.m0(base));
        if (a_2.themeMode != 1 && a_2.themeMode != 2) {
            super.attachBaseContext(base);
            return;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (a_2.themeMode == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        super.attachBaseContext(base.createConfigurationContext(config));
    }
}
