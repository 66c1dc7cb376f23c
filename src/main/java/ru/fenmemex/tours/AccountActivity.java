/*
 * Drives the account screen. onCreate wires thirteen buttons to ButtonClickListener by index and
 * masks the phone input. With a stored token it shows the cached profile and refreshes it;
 * otherwise it opens the phone step. requestCode checks the typed number and queues
 * PhoneCodeRequestTask. refreshProfile queues RequestTask kind 0, whose reply comes back through
 * handler as AccountAuthCallback 0. bindProfile stores the profile and redraws the open tab
 * through selectTab, which adds one itemView card per entry.
 */
package ru.fenmemex.tours;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.tasks.AppPrefs;
import app.tasks.PhoneInputHost;
import app.tasks.RequestTask;

import app.dialogs.ApiClient;
import app.dialogs.ButtonClickListener;
import app.dialogs.PhoneCodeRequestTask;
import app.dialogs.PhoneFormatWatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Личный кабинет: вход по коду из SMS (шаги "phone" и "code"), затем профиль с бонусами,
 * реферальной ссылкой и вкладками рефералов, бронирований и квестов.
 */
public class AccountActivity extends PhoneInputHost {

    /**
     * A single thread, so code and profile requests run off the UI thread one after another, in
     * the order they were queued.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper; RequestTask kinds 0 and 1 post their AccountAuthCallback here, so
     * replies update views on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public View progress;
    public EditText phoneInput, refInput, codeInput;
    public View getCodeButton, loginButton;
    public TextView codePhoneText, devCodeText, referralUrlText, referralCodeText;

    // The phone (11 digits) and the referral code of the pending login; cleared once logged in.
    public String phoneDigits = "";
    public String refCode = "";

    // The profile shown now, and the tab whose list is open.
    public JSONObject profile = new JSONObject();
    public String tab = "referrals";

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        progress = findViewById(R.id.progress);
        phoneInput = findViewById(R.id.phoneInput);
        refInput = findViewById(R.id.refInput);
        getCodeButton = findViewById(R.id.getCodeBtn);
        codePhoneText = findViewById(R.id.codePhoneText);
        devCodeText = findViewById(R.id.devCodeText);
        codeInput = findViewById(R.id.codeInput);
        loginButton = findViewById(R.id.loginBtn);
        referralUrlText = findViewById(R.id.referralUrlText);
        referralCodeText = findViewById(R.id.referralCodeText);

        // Every button by its ButtonClickListener action.
        int[] buttons = {R.id.backBtn, R.id.copyLinkBtn, R.id.shareLinkBtn, R.id.tabReferrals, R.id.tabBookings,
                R.id.tabQuests, R.id.getCodeBtn, R.id.loginBtn, R.id.resendBtn, R.id.changePhoneBtn,
                R.id.logoutBtn, R.id.copyCodeBtn, R.id.prizeBtn};
        // The array index is the action number handed to ButtonClickListener: backBtn is action 0
        // and prizeBtn action 12. Reordering the ids changes what each button does.
        for (int action = 0; action < buttons.length; action++) {
            findViewById(buttons[action]).setOnClickListener(new ButtonClickListener(this, action));
        }

        // Телефон: маска с префиксом +7, как в бронировании
        phoneInput.addTextChangedListener(new PhoneFormatWatcher(this, 0));
        // The watcher is attached first, so it also sees this initial prefix. Moving the selection
        // to the end puts the cursor after "+7 ".
        phoneInput.setText("+7 ");
        phoneInput.setSelection(phoneInput.getText().length());

        // A stored token shows the cached profile at once and refreshes it; else the login starts.
        if (AppPrefs.getAccountToken(this) != null) {
            showStep("profile");
            String cached = AppPrefs.prefs(this).getString("account_cache", null);
            // A corrupt cache is skipped, and the profile views stay unfilled until the refresh
            // reply arrives.
            if (cached != null) { try { bindProfile(new JSONObject(cached)); } catch (Exception ignored) {} }
            // Runs even when the cache bound, so the cached data is only a placeholder until the
            // server answers.
            refreshProfile();
        } else {
            showStep("phone");
        }
    }

    /** Shows one of the steps "phone", "code" and "profile", hiding the others. */
    public final void showStep(String step) {
        findViewById(R.id.phoneStep).setVisibility("phone".equals(step) ? View.VISIBLE : View.GONE);
        findViewById(R.id.codeStep).setVisibility("code".equals(step) ? View.VISIBLE : View.GONE);
        findViewById(R.id.profileStep).setVisibility("profile".equals(step) ? View.VISIBLE : View.GONE);
    }

    /** Asks for a login code for the typed phone, which must have all 11 digits. */
    public final void requestCode() {
        // Every non-digit is stripped, so "+7 (912) 345-67-89" becomes "79123456789". That is 11
        // digits, because the leading 7 counts.
        String digits = phoneInput.getText().toString().replaceAll("\\D", "");
        if (digits.length() != 11) {
            Toast.makeText(this, "Введите номер телефона полностью", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set only after the length check, so a rejected number leaves the previous pending values
        // in place.
        phoneDigits = digits;
        refCode = refInput.getText().toString().trim();
        // Disabling the button keeps a second tap from queueing a duplicate request behind this
        // one on the executor.
        getCodeButton.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phoneDigits);
            body.put("ref", refCode);
        } catch (Exception ignored) {}
        executor.execute(new PhoneCodeRequestTask(this, body, 0));
    }

    /** Loads the profile of the stored token; the reply comes back as AccountAuthCallback 0. */
    public final void refreshProfile() {
        progress.setVisibility(View.VISIBLE);
        String cached = AppPrefs.prefs(this).getString("account_cache", null);
        // The cached string goes as arg2. When it is null, RequestTask passes null on, so a failed
        // refresh can report that nothing is cached.
        executor.execute(new RequestTask(this, AppPrefs.getAccountToken(this), cached, 0));
    }

    public final void bindProfile(JSONObject data) {
        // Replaced before selectTab runs, since selectTab reads its lists from this field.
        profile = data;
        ((TextView) findViewById(R.id.profilePhone)).setText(data.optString("phone_pretty"));
        ((TextView) findViewById(R.id.bonusBalance)).setText(data.optInt("bonus") + " бонусных монет");
        // "—" marks a missing link or code; the copy and share buttons skip it.
        String url = data.optString("referral_url");
        referralUrlText.setText(url.isEmpty() ? "—" : url);
        String code = data.optString("referral_code");
        referralCodeText.setText(code.isEmpty() ? "—" : code);
        // Redraws whichever tab was open, "referrals" at first, so that its list matches the new
        // data.
        selectTab(tab);
    }

    /** Opens the tab "referrals", "bookings" or "quests" and lists its items from the profile. */
    public final void selectTab(String name) {
        tab = name;
        String[] tabs = {"referrals", "bookings", "quests"};
        int[] tabIds = {R.id.tabReferrals, R.id.tabBookings, R.id.tabQuests};
        for (int i = 0; i < tabs.length; i++) {
            TextView tabView = findViewById(tabIds[i]);
            // Exactly one of the three tabs is highlighted for a known name. An unknown name
            // highlights none but still lists profile.optJSONArray(name) in the quest format.
            boolean active = tabs[i].equals(name);
            tabView.setBackgroundResource(active ? R.drawable.bg_chip_active : R.drawable.bg_chip_inactive);
            tabView.setTextColor(getResources().getColor(active ? R.color.chip_active_text : R.color.chip_inactive_text));
        }
        // The prize button appears only while the quests tab is open.
        findViewById(R.id.prizeBtn).setVisibility("quests".equals(name) ? View.VISIBLE : View.GONE);

        LinearLayout list = findViewById(R.id.tabList);
        list.removeAllViews();
        JSONArray items = profile.optJSONArray(name);
        // A missing key or an empty array gives the single "Пока пусто" row. If every entry is a
        // non-object, though, all are skipped and the list stays empty without that row.
        if (items == null || items.length() == 0) {
            list.addView(itemView("Пока пусто"));
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            String text;
            // Any name other than "referrals" or "bookings" falls to the quest format: done mark,
            // title and progress against goal.
            switch (name) {
                case "referrals":
                    text = "👤 " + item.optString("phone_pretty") + "\n" + ApiClient.formatDate(item.optString("date"))
                            + " · +" + item.optInt("bonus") + " монет";
                    break;
                case "bookings":
                    text = "✈️ " + item.optString("tour_title") + "\n" + ApiClient.formatDate(item.optString("date"))
                            + " · " + item.optInt("people") + " чел.";
                    break;
                default:
                    text = (item.optBoolean("done") ? "✅ " : "⬜ ") + item.optString("title")
                            + "\n" + item.optInt("progress") + " из " + item.optInt("goal");
                    break;
            }
            list.addView(itemView(text));
        }
    }

    // Одна строка списка вкладки
    public final TextView itemView(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(15f);
        // Scaled by screen density: at density 2 this gives 24 px padding on each side and a 12 px
        // bottom margin.
        int pad = (int) (getResources().getDisplayMetrics().density * 12f);
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundResource(R.drawable.bg_card);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, (int) (getResources().getDisplayMetrics().density * 6f));
        view.setLayoutParams(lp);
        return view;
    }
}
