/*
 * Robolectric tests of the contacts screen, run against the stub API that Support.api starts
 * before each test. The first test runs the screen inside TourDetailActivityTest.offline, where
 * every base URL points at a closed port. It checks the no-connection toast and the cached
 * "contacts" preference there, then goes back online to check the loaded company, the requisites
 * and the intents that phone and messenger rows start. The second test checks that the theme
 * button recreates the activity in the other night mode and saves the choice through AppPrefs.
 */
package ru.fenmemex.tours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.tasks.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Before
    public void setUp() {
        // Must run before any activity is built, so that ApiClient reads the stub's URL from the
        // system properties.
        Support.api();
    }

    static String text(ContactsActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Masks uiMode down to its night bits, so the result compares directly with UI_MODE_NIGHT_NO
     * or UI_MODE_NIGHT_YES whatever other mode bits are set.
     */
    static int nightMode(ContactsActivity act) {
        return act.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Test
    public void cachedContactsThenFreshOnesThatDialAndOpenMessengers() throws Exception {
        // Без связи и без кеша — сообщение; с кешем — кеш без сообщения
        TourDetailActivityTest.offline(() -> {
            // No cache is stored yet, so the screen can only report the failed load; Support.until
            // polls the looper for up to ten seconds for that toast.
            Robolectric.buildActivity(ContactsActivity.class).setup();
            Support.until(() -> "Нет связи с сервером".equals(ShadowToast.getTextOfLatestToast()));
            // Clearing the toast record lets the later assertNull prove that the cached screen
            // raised no toast of its own.
            ShadowToast.reset();
            // Seeds the cache with a JSON string under the "contacts" key; only the company field
            // is given, and that is enough to fill the name.
            AppPrefs.prefs(RuntimeEnvironment.getApplication()).edit().putString("contacts", "{\"company\":\"Из кеша\"}").apply();
            ContactsActivity cached = Robolectric.buildActivity(ContactsActivity.class).setup().get();
            // Uses settle rather than until because there is no visible change to wait for, only
            // time for the failed load to run out and possibly toast.
            Support.settle();
            assertEquals("Из кеша", text(cached, R.id.companyName));
            assertNull(ShadowToast.getTextOfLatestToast());
        });
        // Outside the offline block the base URLs have been restored, so this instance loads from
        // the stub.
        ContactsActivity act = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        Support.until(() -> text(act, R.id.companyName).equals("Турагентство «Demo Tours»"));
        // The requisites sit in one TextView, joined by line breaks.
        assertEquals("ООО «Демо Турс»\nИНН 2460000000 · КПП 246001001\nОГРН 1152468000000", text(act, R.id.requisites));

        LinearLayout phones = act.findViewById(R.id.phonesBox);
        assertEquals(2, phones.getChildCount());
        phones.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // exactly once.
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+73912000001", dial.getData().toString());

        LinearLayout messengers = act.findViewById(R.id.messengersBox);
        // A messenger row shows emoji, name and handle as one text, and a click on the second row
        // opens a wa.me link with ACTION_VIEW instead of dialing.
        assertEquals("✈️ Telegram — @demotours", ((TextView) messengers.getChildAt(0)).getText().toString());
        messengers.getChildAt(1).performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://wa.me/79000000002", open.getData().toString());
    }

    @Test
    public void themeButtonSwitchesBetweenDarkAndLightAndKeepsIt() {
        // The controller is kept because a theme change recreates the activity; controller.get
        // then returns the new instance.
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class).setup();
        ContactsActivity light = controller.get();
        assertEquals(Configuration.UI_MODE_NIGHT_NO, nightMode(light));

        light.findViewById(R.id.themeBtn).performClick();
        Support.settle();
        ContactsActivity dark = controller.get();
        assertNotSame(light, dark);
        // The test expects 2 to be saved for dark, and 1 after switching back to light.
        assertEquals(2, AppPrefs.getSavedTheme(dark));
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode(dark));

        dark.findViewById(R.id.themeBtn).performClick();
        Support.settle();
        assertEquals(1, AppPrefs.getSavedTheme(controller.get()));
        assertEquals(Configuration.UI_MODE_NIGHT_NO, nightMode(controller.get()));
    }
}
