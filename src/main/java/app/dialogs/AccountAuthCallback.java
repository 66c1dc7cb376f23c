package app.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import ru.fenmemex.tours.AccountActivity;

import app.tasks.AppPrefs;

public final class AccountAuthCallback implements Runnable {
    public final int kind;
    public final AccountActivity activity;
    public final String[] result;
    public final String phone;

    public AccountAuthCallback(AccountActivity accountActivity, String[] response, String phoneParam, int kindParam) {
        this.kind = kindParam;
        this.activity = accountActivity;
        this.result = response;
        this.phone = phoneParam;
    }

    @Override
    public final void run() {
        JSONObject json;

        if (this.kind == 0) {
            this.activity.progress.setVisibility(View.GONE);
            if (this.result == null) {
                if (this.phone == null) {
                    Toast.makeText(this.activity, "Нет связи с сервером", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            if ("200".equals(this.result[0])) {
                try {
                    json = new JSONObject(this.result[1]);
                    String responseAsString = this.result[1];
                    SharedPreferences.Editor editor = this.activity.getApplicationContext()
                            .getSharedPreferences("fenmemex", Context.MODE_PRIVATE).edit();
                    editor.putString("account_cache", responseAsString);
                    editor.apply();
                    this.activity.bindProfile(json);
                } catch (Exception e) {
                }
                return;
            }
            if ("401".equals(this.result[0])) {
                AppPrefs.clearAccount(this.activity);
                this.activity.showStep("phone");
            }
            return;
        }

        this.activity.loginButton.setEnabled(true);
        this.activity.progress.setVisibility(View.GONE);
        if (this.result == null) {
            Toast.makeText(this.activity, "Нет связи с сервером", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            json = new JSONObject(this.result[1]);
        } catch (Exception e) {
            Toast.makeText(this.activity, "Ошибка сервера", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!"200".equals(this.result[0])) {
            Toast.makeText(this.activity, json.optString("detail", "Ошибка"), Toast.LENGTH_LONG).show();
            return;
        }
        String token = json.optString("token");
        String phonePretty = json.optString("phone_pretty");
        SharedPreferences.Editor loginEditor = this.activity.getApplicationContext()
                .getSharedPreferences("fenmemex", Context.MODE_PRIVATE).edit()
                .putString("account_token", token)
                .putString("account_phone", this.phone)
                .putString("account_phone_pretty", phonePretty);
        loginEditor.apply();
        if (json.optInt("bonus_awarded", 0) > 0) {
            Toast.makeText(this.activity, "Добро пожаловать! Вам начислено "
                    + json.optInt("bonus_awarded") + " бонусных монет за регистрацию.", Toast.LENGTH_LONG).show();
        }
        this.activity.phoneDigits = "";
        this.activity.refCode = "";
        this.activity.showStep("profile");
        this.activity.refreshProfile();
    }
}
