package app.dialogs;

import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import ru.fenmemex.tours.AccountActivity;

public final class PhoneCodeCallback implements Runnable {
    public final int kind;
    public final AccountActivity activity;
    public final String[] response;

    public PhoneCodeCallback(AccountActivity accountActivity, String[] responseParam, int kindParam) {
        this.kind = kindParam;
        this.activity = accountActivity;
        this.response = responseParam;
    }

    @Override
    public final void run() {
        JSONObject json;
        Toast toast;

        if (this.kind == 0) {
            this.activity.getCodeButton.setEnabled(true);
            this.activity.progress.setVisibility(View.GONE);
            if (this.response == null) {
                toast = Toast.makeText(this.activity, "Нет связи с сервером", Toast.LENGTH_SHORT);
            } else {
                try {
                    json = new JSONObject(this.response[1]);
                } catch (Exception e) {
                    Toast.makeText(this.activity, "Ошибка сервера", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("200".equals(this.response[0])) {
                    this.activity.codePhoneText.setText("Код отправлен на номер " + json.optString("phone_pretty"));
                    this.activity.devCodeText.setText("Код подтверждения (заглушка SMS): " + json.optString("dev_code"));
                    this.activity.devCodeText.setVisibility(View.VISIBLE);
                    this.activity.codeInput.setText("");
                    this.activity.showStep("code");
                    return;
                }
                toast = Toast.makeText(this.activity, json.optString("detail", "Ошибка"), Toast.LENGTH_LONG);
            }
            toast.show();
            return;
        }

        this.activity.progress.setVisibility(View.GONE);
        if (this.response == null) {
            toast = Toast.makeText(this.activity, "Нет связи с сервером", Toast.LENGTH_SHORT);
        } else {
            try {
                json = new JSONObject(this.response[1]);
            } catch (Exception e) {
                Toast.makeText(this.activity, "Ошибка сервера", Toast.LENGTH_SHORT).show();
                return;
            }
            if ("200".equals(this.response[0])) {
                int prize = json.optInt("prize");
                Toast.makeText(this.activity, "Поздравляем! Приз "
                        + prize + " монет начислен", Toast.LENGTH_LONG).show();
                this.activity.refreshProfile();
                return;
            }
            toast = Toast.makeText(this.activity, json.optString("detail", "Ошибка"), Toast.LENGTH_LONG);
        }
        toast.show();
    }
}
