/*
 * Robolectric tests of the account screen's phone, code and profile steps against the stub server
 * reached through Support. The helpers fill inputs, click, and then poll with Support.until,
 * because the screen changes only after the server replies, not on the click itself. The tests
 * check state on both sides: the stub's accounts and tokens through Support.server, and the app's
 * stored token and profile cache through AppPrefs, including what a freshly built activity shows
 * from that cache.
 */
package ru.fenmemex.tours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.tasks.AppPrefs;
import app.dialogs.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Before
    public void setUp() {
        Support.api();
    }

    static String text(AccountActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    static boolean shown(AccountActivity act, int id) {
        return act.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Polls instead of asserting at once, because the toast appears only after the server's reply
     * has been handled.
     */
    static void toast(String text) {
        Support.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for a code for the phone, with the referral code, and waits for the code step. */
    static AccountActivity requestCode(String phone, String ref) {
        // setup() runs the activity through create, start and resume, so the views and inputs
        // exist before the helper types into them.
        AccountActivity act = Robolectric.buildActivity(AccountActivity.class).setup().get();
        act.phoneInput.setText(phone);
        act.refInput.setText(ref);
        act.getCodeButton.performClick();
        // Waiting for the code step means the code request has completed, so callers can read
        // devCodeText right after.
        Support.until(() -> shown(act, R.id.codeStep));
        return act;
    }

    /** Types the code the stub gave (it stands in for the SMS) and logs in. */
    static void enterCode(AccountActivity act) {
        String dev = act.devCodeText.getText().toString();
        // The code is taken as the last four characters of the dev-code label, so that label must
        // end with the code. For example, text ending in "4821" types "4821".
        act.codeInput.setText(dev.substring(dev.length() - 4));
        act.loginButton.performClick();
        // Both conditions are checked so the helper returns only once the profile phone has been
        // filled, not merely when the step becomes visible.
        Support.until(() -> shown(act, R.id.profileStep) && !text(act, R.id.profilePhone).isEmpty());
    }

    static AccountActivity login(String phone) {
        AccountActivity act = requestCode(phone, "");
        enterCode(act);
        return act;
    }

    /**
     * The friend logs in directly through ApiClient, so the stub holds an account with a referral
     * code. friend is the stub's own object, so its bonus can be read after the app's login.
     */
    @Test
    public void codeLoginWithReferralAndBonus() throws Exception {
        // Друг уже зарегистрирован и делится своим кодом
        String[] code = ApiClient.postJson("/api/v1/account/code/", new JSONObject().put("phone", "79130000001"));
        ApiClient.postJson("/api/v1/account/login/", new JSONObject().put("phone", "79130000001")
                .put("code", new JSONObject(code[1]).getString("dev_code")));
        JSONObject friend = Support.server.accounts.get("79130000001");

        AccountActivity act = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertTrue(shown(act, R.id.phoneStep));
        assertEquals("+7", act.phoneInput.getText().toString());
        act.phoneInput.setText("9021234567");
        // The account screen's phone field is checked with the booking screen's backspace helper,
        // so both fields must mask digits the same way.
        BookingActivityTest.backspaceDigitByDigit(act.phoneInput);
        // "913 00" has too few digits, so the click is refused with a toast and the code step
        // stays hidden.
        act.phoneInput.setText("913 00");
        act.getCodeButton.performClick();
        assertEquals("Введите номер телефона полностью", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(act, R.id.codeStep));

        // The leading 8 in "89130000002" is shown as +7 in the confirmation below, so the app
        // treats the two prefixes as the same number.
        act = requestCode("89130000002", friend.getString("referral_code"));
        assertEquals("Код отправлен на номер +7 (913) 000-00-02", act.codePhoneText.getText().toString());
        // A wrong code leaves the user on the code step with a toast; the real code is typed
        // afterwards by enterCode.
        act.codeInput.setText("0000");
        act.loginButton.performClick();
        toast("Неверный код");
        enterCode(act);
        toast("Добро пожаловать! Вам начислено 500 бонусных монет за регистрацию.");
        assertEquals("+7 (913) 000-00-02", text(act, R.id.profilePhone));
        assertEquals("500 бонусных монет", text(act, R.id.bonusBalance));
        // The friend's stored bonus is read straight from the stub and must be 800 once the
        // referred account has logged in.
        assertEquals(800, friend.getInt("bonus"));
    }

    @Test
    public void profileTabsCopyShareAndPrize() throws Exception {
        // The booking is posted before the login and linked only by phone, so the Bookings tab of
        // 9130000003 lists it. The login helper receives the number without its leading 7.
        ApiClient.postJson("/api/v1/bookings/", new JSONObject().put("slug", "stolby").put("name", "Анна")
                .put("phone", "79130000003").put("date", "2027-06-12").put("people", 2));
        AccountActivity act = login("9130000003");
        LinearLayout list = act.findViewById(R.id.tabList);
        // The first tab starts empty, and the prize button is hidden until the Quests tab is
        // opened.
        assertEquals("Пока пусто", ((TextView) list.getChildAt(0)).getText().toString());
        assertFalse(shown(act, R.id.prizeBtn));
        act.findViewById(R.id.tabBookings).performClick();
        assertEquals("✈️ Заповедник «Столбы»\n" + ApiClient.formatDate("2027-06-12") + " · 2 чел.",
                ((TextView) list.getChildAt(0)).getText().toString());
        act.findViewById(R.id.tabQuests).performClick();
        assertEquals("✅ Оставьте первую заявку\n1 из 1", ((TextView) list.getChildAt(0)).getText().toString());

        // The prize is credited once: 500 from registration plus 1000 gives 1500. The balance is
        // polled because it refreshes after the reply, and a second click is refused.
        act.findViewById(R.id.prizeBtn).performClick();
        toast("Поздравляем! Приз 1000 монет начислен");
        Support.until(() -> text(act, R.id.bonusBalance).equals("1500 бонусных монет"));
        act.findViewById(R.id.prizeBtn).performClick();
        toast("Приз уже получен");

        ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        String url = text(act, R.id.referralUrlText);
        act.findViewById(R.id.copyLinkBtn).performClick();
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        String code = text(act, R.id.referralCodeText);
        act.findViewById(R.id.copyCodeBtn).performClick();
        assertEquals("Код " + code + " скопирован", ShadowToast.getTextOfLatestToast());
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        act.findViewById(R.id.shareLinkBtn).performClick();
        // The share button starts a chooser, and the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));

        // Вход сохранён: при новом открытии сразу виден профиль из кеша
        AccountActivity again = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // No polling here: the balance must already show on creation, which proves it comes from
        // the stored login and cache.
        assertEquals("1500 бонусных монет", text(again, R.id.bonusBalance));
    }

    @Test
    public void logoutAndExpiredTokenReturnToPhoneStep() {
        AccountActivity act = login("9130000004");
        // The token is captured before logout so the test can wait for the server to drop it and
        // then put it back into the preferences.
        String token = AppPrefs.getAccountToken(act);
        act.findViewById(R.id.logoutBtn).performClick();
        assertEquals("Вы вышли из личного кабинета", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(act, R.id.phoneStep));
        assertNull(AppPrefs.getAccountToken(act));
        // The server-side removal is awaited separately, because the local token is already
        // cleared when the toast shows.
        Support.until(() -> !Support.server.tokens.containsKey(token));

        // Writes the revoked token and a cached profile under the preference keys the app reads,
        // to imitate a session that has expired on the server.
        AppPrefs.prefs(RuntimeEnvironment.getApplication()).edit().putString("account_token", token)
                .putString("account_cache", "{\"phone_pretty\":\"+7 (913) 000-00-04\"}").apply();
        AccountActivity expired = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The cached phone shows at once. Once the server rejects the token, the screen falls back
        // to the phone step and forgets the token.
        assertEquals("+7 (913) 000-00-04", text(expired, R.id.profilePhone));
        Support.until(() -> shown(expired, R.id.phoneStep));
        assertNull(AppPrefs.getAccountToken(expired));
    }
}
