/*
 * Runs a JSON POST off the main thread and passes the result back through the activity's handler.
 * Mode 0 posts to the code endpoint and any other mode to the quest prize endpoint, and
 * PhoneCodeCallback receives mode 0 or 1 to match.
 */
package app.dialogs;

import org.json.JSONObject;

import ru.fenmemex.tours.AccountActivity;

public final class PhoneCodeRequestTask implements Runnable {
    public final int mode;
    public final AccountActivity activity;
    public final JSONObject body;

    public PhoneCodeRequestTask(AccountActivity activity, JSONObject body, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.body = body;
    }

    @Override // java.lang.Runnable
    public final void run() {
        JSONObject bodyObj = this.body;
        AccountActivity cabinetActivity = this.activity;
        switch (mode) {
            case 0:
                String[] codeResponse = ApiClient.postJson("/api/v1/account/code/", bodyObj);
                cabinetActivity.handler.post(new PhoneCodeCallback(cabinetActivity, codeResponse, 0));
                break;
            default:
                String[] prizeResponse = ApiClient.postJson("/api/v1/account/quest/prize/", bodyObj);
                cabinetActivity.handler.post(new PhoneCodeCallback(cabinetActivity, prizeResponse, 1));
                break;
        }
    }
}
