/*
 * Shows company contacts: name, hours, address, tappable cards for phones and messengers, legal
 * requisites and an "rta" line. On creation, any JSON cached under "contacts" in the "fenmemex"
 * preferences is drawn at once, and then ActionTask is queued on the single-thread executor.
 * fillContacts can run more than once because it clears the phone and messenger containers before
 * adding cards. Each card carries an ActionClickListener that holds its own JSON entry.
 */
package ru.fenmemex.tours;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tasks.ActionTask;
import app.tasks.PhoneInputHost;

import app.dialogs.ActionClickListener;
import app.dialogs.ContactsClickListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** Контакты компании (с кешем). Плитки набраны программно. */
public class ContactsActivity extends PhoneInputHost {

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    // Плитка-карточка с текстом и обработчиком нажатия
    public final TextView createCard(String text, ActionClickListener listener) {
        // Sizes are given in dp and converted to pixels with the screen density. At density 2.0
        // the padding is 28 px on every side and the bottom margin is 12 px, which spaces out
        // stacked cards. Each card takes the full width and its height wraps the text.
        TextView card = new TextView(this);
        card.setText(text);
        card.setTextSize(15f);
        int pad = (int) (getResources().getDisplayMetrics().density * 14f);
        card.setPadding(pad, pad, pad, pad);
        card.setBackgroundResource(R.drawable.bg_card);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, (int) (getResources().getDisplayMetrics().density * 6f));
        card.setLayoutParams(lp);
        card.setOnClickListener(listener);
        return card;
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        findViewById(R.id.themeBtn).setOnClickListener(new ContactsClickListener(this, 1));

        // The cached copy lets the screen show contacts before the queued task has run. A cache
        // that cannot be parsed is ignored, and the views keep their layout defaults.
        SharedPreferences prefs = getSharedPreferences("fenmemex", MODE_PRIVATE);
        String cached = prefs.getString("contacts", null);
        if (cached != null) { try { fillContacts(new JSONObject(cached)); } catch (Exception ignored) {} }

        executor.execute(new ActionTask(13, this));
    }

    /**
     * optString returns an empty string for missing keys, so an absent field blanks its view
     * instead of throwing.
     */
    public final void fillContacts(JSONObject data) {
        ((TextView) findViewById(R.id.companyName)).setText(data.optString("company"));
        ((TextView) findViewById(R.id.workHours)).setText(data.optString("work_hours"));
        ((TextView) findViewById(R.id.address)).setText(data.optString("address"));

        LinearLayout phonesBox = findViewById(R.id.phonesBox);
        // Clearing first prevents duplicate cards when this method runs again, for example after
        // cached data has already been shown.
        phonesBox.removeAllViews();
        JSONArray phones = data.optJSONArray("phones");
        if (phones != null) {
            for (int i = 0; i < phones.length(); i++) {
                JSONObject phone = phones.optJSONObject(i);
                // Array items that are not JSON objects are skipped.
                if (phone != null) {
                    phonesBox.addView(createCard("📞 " + phone.optString("value"), new ActionClickListener(this, phone, 0)));
                }
            }
        }

        LinearLayout messengersBox = findViewById(R.id.messengersBox);
        messengersBox.removeAllViews();
        JSONArray messengers = data.optJSONArray("messengers");
        if (messengers != null) {
            for (int i = 0; i < messengers.length(); i++) {
                JSONObject messenger = messengers.optJSONObject(i);
                if (messenger != null) {
                    String icon;
                    // An unknown or missing type falls back to the generic speech-bubble icon.
                    switch (messenger.optString("type")) {
                        case "telegram": icon = "✈️"; break;
                        case "vk": icon = "🔵"; break;
                        case "viber": icon = "🟣"; break;
                        case "whatsapp": icon = "🟢"; break;
                        default: icon = "💬"; break;
                    }
                    // The card text is the icon, then the label, then the value. For example, a
                    // telegram entry labelled Support with value abc reads "✈️ Support — abc".
                    messengersBox.addView(createCard(icon + " " + messenger.optString("label")
                            + " — " + messenger.optString("value"), new ActionClickListener(this, messenger, 1)));
                }
            }
        }

        JSONObject requisites = data.optJSONObject("requisites");
        // Without a requisites object, this view keeps its previous text.
        if (requisites != null) {
            ((TextView) findViewById(R.id.requisites)).setText(requisites.optString("full_name")
                    + "\nИНН " + requisites.optString("inn")
                    + " · КПП " + requisites.optString("kpp")
                    + "\nОГРН " + requisites.optString("ogrn"));
        }
        ((TextView) findViewById(R.id.rta)).setText(data.optString("rta"));
    }

}
