package app.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.dialogs.AccountAuthCallback;
import app.dialogs.ApiClient;
import app.dialogs.ChatHistoryTask;
import app.dialogs.ImageLoader;
import app.dialogs.SheetDialog;
import app.dialogs.TourLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenmemex.tours.AccountActivity;
import ru.fenmemex.tours.ChatActivity;
import ru.fenmemex.tours.MainActivity;
import ru.fenmemex.tours.R;
import ru.fenmemex.tours.TourDetailActivity;
import ru.fenmemex.tours.TourSearchActivity;

/**
 * Runs one of several of the app's actions chosen by kind, with target, arg1 and arg2 cast to the
 * types that case expects. 0 profile request, 1 login request, 3 chat send reply (UI), 4 share with
 * the first photo, 6 review reply (UI), 8 flights reply (UI).
 */
public final class RequestTask implements Runnable {
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final int kind;

    public RequestTask(Object target, Object arg1, Object arg2, int kind) {
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // The profile request, off the UI thread: arg1 is the token, arg2 the cached
                // profile on screen (null when none, so that a failure says so).
                AccountActivity account = (AccountActivity) target;
                String[] reply = ApiClient.get("/api/v1/account/profile/?token=" + arg1);
                account.handler.post(new AccountAuthCallback(account, reply, (String) arg2, 0));
                return;
            }
            case 1: {
                // The login request, off the UI thread: arg1 is the body, arg2 the phone digits.
                AccountActivity account = (AccountActivity) target;
                String[] reply = ApiClient.postJson("/api/v1/account/login/", (JSONObject) arg1);
                account.handler.post(new AccountAuthCallback(account, reply, (String) arg2, 1));
                return;
            }
            case 3: {
                // The chat send reply, on the UI thread: arg1 is the reply, arg2 the text sent.
                ChatActivity chat = (ChatActivity) target;
                String[] reply = (String[]) arg1;
                chat.findViewById(R.id.chatProgress).setVisibility(View.GONE);
                if (reply != null && ("201".equals(reply[0]) || "200".equals(reply[0]))) {
                    chat.messageInput.setText("");
                    chat.attachmentUri = null;
                    // showError forces the scroll to the new message.
                    chat.executor.execute(new ChatHistoryTask(chat, ApiClient.getDeviceId(chat), true, 0));
                } else {
                    // The text stays in the input, so it can be sent again.
                    Toast.makeText(chat, "Не удалось отправить сообщение", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 4: {
                // Share with the tour's first photo, off the UI thread: arg1 is the photo's URL,
                // arg2 the caption. Without the photo the caption goes alone.
                TourDetailActivity act = (TourDetailActivity) target;
                String caption = (String) arg2;
                Bitmap photo = ImageLoader.downloadBitmap((String) arg1, 1280);
                if (photo == null) {
                    act.mainHandler.post(() -> act.shareText(caption));
                    return;
                }
                try {
                    File file = new File(act.getCacheDir(), "share.jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).putExtra(Intent.EXTRA_TEXT, caption)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Where the system refuses to hand a file Uri on, the caption goes alone.
                    act.mainHandler.post(() -> {
                        try {
                            act.startActivity(Intent.createChooser(send, "Поделиться"));
                        } catch (Exception e) {
                            act.shareText(caption);
                        }
                    });
                } catch (Exception e) {
                    act.mainHandler.post(() -> act.shareText(caption));
                }
                return;
            }
            case 6: {
                // The review reply, on the UI thread: arg1 is the submit button, arg2 the reply.
                TourDetailActivity act = (TourDetailActivity) target;
                Button btn = (Button) arg1;
                String[] reply = (String[]) arg2;
                btn.setEnabled(true);
                btn.setText("Опубликовать");
                if (reply != null && "201".equals(reply[0])) {
                    act.reviewNameInput.setText("");
                    act.reviewTextInput.setText("");
                    act.setRating(5);
                    act.selectedPhotos.clear();
                    act.renderPhotoPreviews();
                    Toast.makeText(act, "Спасибо! Отзыв опубликован", Toast.LENGTH_SHORT).show();
                    act.executor.execute(new TourLoader(act, 1));
                    return;
                }
                String message = "Нет связи с сервером";
                if (reply != null) {
                    message = "Ошибка отправки: " + reply[0];
                    try {
                        String detail = new JSONObject(reply[1]).optString("detail");
                        if (!detail.isEmpty()) message = detail;
                    } catch (Exception ignored) {
                    }
                }
                Toast.makeText(act, message, Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                // The flights reply, on the UI thread: arg1 is the reply, arg2 the tour offer. The
                // sheet shows the offer's current price and each way's segments of the first
                // flight.
                TourSearchActivity search = (TourSearchActivity) target;
                String[] reply = (String[]) arg1;
                JSONObject offer = (JSONObject) arg2;
                JSONObject flights = null;
                if (reply != null && "200".equals(reply[0])) {
                    try {
                        flights = new JSONObject(reply[1]);
                    } catch (Exception ignored) {
                    }
                }
                if (flights == null) {
                    Toast.makeText(search, reply == null ? "Нет связи с сервером"
                            : "Не удалось получить рейс", Toast.LENGTH_SHORT).show();
                    return;
                }
                SheetDialog sheet = new SheetDialog(search);
                LinearLayout content = new LinearLayout(search);
                content.setOrientation(LinearLayout.VERTICAL);
                content.addView(sheet.createLabelRow(
                        ApiClient.formatDate(offer.optString("date")) + " · " + offer.optInt("nights") + " ноч.",
                        MainActivity.formatThousands(flights.optInt("price", offer.optInt("price"))) + " ₽"));
                JSONArray list = flights.optJSONArray("flights");
                JSONObject flight = list == null ? null : list.optJSONObject(0);
                String[] ways = {"forward", "backward"};
                String[] labels = {"Туда", "Обратно"};
                for (int w = 0; w < 2 && flight != null; w++) {
                    JSONArray segments = flight.optJSONArray(ways[w]);
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; segments != null && i < segments.length(); i++) {
                        JSONObject seg = segments.optJSONObject(i);
                        if (seg == null) continue;
                        text.append(text.length() > 0 ? "\n\n" : "")
                                .append(seg.optString("company")).append(" ").append(seg.optString("number"))
                                .append("\n").append(seg.optString("from")).append(" → ").append(seg.optString("to"))
                                .append("\n").append(seg.optString("departure")).append(" — ").append(seg.optString("arrival"));
                    }
                    // createInfoCard gives null for a way without segments.
                    LinearLayout card = sheet.createInfoCard(labels[w], text.toString());
                    if (card != null) content.addView(card);
                }
                sheet.showSheet(content);
            }
        }
    }
}
