/*
 * Handles the account screen's buttons in one listener class: the action number given at
 * construction picks a branch in onClick that works on the shared AccountActivity fields. Some
 * branches only change the screen, such as closing it, switching tabs or steps, or copying and
 * sharing the referral link and code. Login, logout and the quest prize build a JSON body and hand
 * a task to the activity's executor, so the network call runs off the main thread. The default
 * branch uses PhoneCodeRequestTask mode 1, which posts to the quest prize endpoint.
 */
package app.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import ru.fenmemex.tours.AccountActivity;

import app.tasks.ActionTask;
import app.tasks.AppPrefs;
import app.tasks.RequestTask;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: values 0 to 11 have their own cases, and any other value runs
     * the quest prize request.
     */
    public final int action;
    public final AccountActivity activity;

    public ButtonClickListener(AccountActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        AccountActivity cabinetActivity = this.activity;
        switch (action) {
            case 0:
                cabinetActivity.finish();
                break;
            case 1:
                // A dash is treated like empty text, so nothing is copied and no toast appears
                // while no link is shown.
                String referralUrl = cabinetActivity.referralUrlText.getText().toString();
                if (!referralUrl.isEmpty() && !"—".equals(referralUrl)) {
                    ((ClipboardManager) cabinetActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Вояж Плюс · реферальная ссылка", referralUrl));
                    Toast.makeText(cabinetActivity, "Ссылка скопирована", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            case 2:
                String sharedUrl = cabinetActivity.referralUrlText.getText().toString();
                // This uses the same empty-or-dash guard as the copy branch; any exception from
                // startActivity becomes a toast instead of a crash.
                if (!sharedUrl.isEmpty() && !"—".equals(sharedUrl)) {
                    Intent intentPutExtra = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Привет! Ищи туры и экскурсии в «Вояж Плюс» — подбор и бронирование по ссылке: " + sharedUrl);
                    try {
                        cabinetActivity.startActivity(Intent.createChooser(intentPutExtra, "Поделиться ссылкой"));
                    } catch (Exception e) {
                        Toast.makeText(cabinetActivity, "Не найдено приложение для отправки", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 3:
                cabinetActivity.selectTab("referrals");
                break;
            case 4:
                cabinetActivity.selectTab("bookings");
                break;
            case 5:
                cabinetActivity.selectTab("quests");
                break;
            case 6:
                cabinetActivity.requestCode();
                break;
            case 7:
                // The trimmed input must be exactly four characters long; otherwise a toast asks
                // for the code and the branch ends without sending a request.
                String code = cabinetActivity.codeInput.getText().toString().trim();
                int length = code.length();
                if (length != 4) {
                    Toast.makeText(cabinetActivity, "Введите 4 цифры кода", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // The button is disabled and progress is shown before the task is queued, so
                    // the disabled button takes no further taps while this login runs.
                    cabinetActivity.loginButton.setEnabled(false);
                    cabinetActivity.progress.setVisibility(View.VISIBLE);
                    JSONObject codeBody = new JSONObject();
                    // A failing put is ignored and the body goes out with whatever keys were
                    // added; ref is included only when refCode is non-empty.
                    try {
                        codeBody.put("phone", cabinetActivity.phoneDigits);
                        codeBody.put("code", code);
                        if (!cabinetActivity.refCode.isEmpty()) {
                            codeBody.put("ref", cabinetActivity.refCode);
                        }
                    } catch (Exception e) {
                    }
                    String phone = cabinetActivity.phoneDigits;
                    RequestTask loginTask = new RequestTask(cabinetActivity, codeBody, phone, 1);
                    cabinetActivity.executor.execute(loginTask);
                    break;
                }
            // Cases 6 and 8 both call requestCode, so two buttons trigger the same code request.
            case 8:
                cabinetActivity.requestCode();
                break;
            case 9:
                // Returns to the phone step and drops the entered phone, the typed code and the
                // dev code display.
                cabinetActivity.phoneDigits = "";
                cabinetActivity.codeInput.setText("");
                cabinetActivity.devCodeText.setVisibility(View.GONE);
                cabinetActivity.showStep("phone");
                break;
            case 10:
                // The token is read before clearAccount so the logout request can still carry it;
                // with no stored token, only the local reset runs.
                String logoutToken = AppPrefs.getAccountToken(cabinetActivity);
                AppPrefs.clearAccount(cabinetActivity);
                if (logoutToken != null) {
                    JSONObject logoutBody = new JSONObject();
                    try {
                        logoutBody.put("token", logoutToken);
                    } catch (Exception e) {
                    }
                    // The screen resets right after this task is queued, without waiting for
                    // ActionTask mode 12 to finish.
                    ActionTask logoutTask = new ActionTask(12, logoutBody);
                    cabinetActivity.executor.execute(logoutTask);
                }
                Toast.makeText(cabinetActivity, "Вы вышли из личного кабинета", Toast.LENGTH_SHORT).show();
                cabinetActivity.phoneDigits = "";
                cabinetActivity.codeInput.setText("");
                cabinetActivity.devCodeText.setVisibility(View.GONE);
                // Restores the +7 prefix and moves the cursor after it, so typing continues behind
                // the prefix.
                cabinetActivity.phoneInput.setText("+7 ");
                EditText editText = cabinetActivity.phoneInput;
                editText.setSelection(editText.getText().length());
                cabinetActivity.refInput.setText("");
                cabinetActivity.showStep("phone");
                break;
            case 11:
                String referralCode = cabinetActivity.referralCodeText.getText().toString();
                if (!referralCode.isEmpty() && !"—".equals(referralCode)) {
                    ((ClipboardManager) cabinetActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Вояж Плюс · реферальный код", referralCode));
                    Toast.makeText(cabinetActivity, "Код " + referralCode + " скопирован", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            default:
                // Any action above 11 lands here. Without a stored token nothing happens;
                // otherwise progress is shown and the token is sent to the quest prize endpoint.
                String token = AppPrefs.getAccountToken(cabinetActivity);
                if (token != null) {
                    cabinetActivity.progress.setVisibility(View.VISIBLE);
                    JSONObject prizeBody = new JSONObject();
                    try {
                        prizeBody.put("token", token);
                    } catch (Exception e) {
                    }
                    PhoneCodeRequestTask prizeTask = new PhoneCodeRequestTask(cabinetActivity, prizeBody, 1);
                    cabinetActivity.executor.execute(prizeTask);
                    break;
                }
                break;
        }
    }
}
