package app.dialogs;

import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import ru.fenmemex.tours.ChatActivity;
import ru.fenmemex.tours.R;

/**
 * Runs one chat action chosen by mode. Any mode other than 0 or 1 falls through to scrolling.
 */
public final class ChatTask implements Runnable {
    // mode 0: markRead, mode 1: showTooLarge, mode 2: scrollToBottom

    public final ChatActivity activity;
    public final int mode;

    public ChatTask(ChatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // markRead: отметить прочитанными на сервере
                final ChatActivity self = activity;
                try {
                    String deviceId = ApiClient.getDeviceId(self);
                    JSONObject json = new JSONObject();
                    json.put("device_id", deviceId);
                    ApiClient.postJson("/api/v1/chat/read/", json);
                } catch (Exception ignored) {}
                return;
            }
            case 1: {
                // showTooLarge: показать ошибку о большом файле
                final ChatActivity self = activity;
                // Hides the progress indicator, because the send ends here without a server reply.
                self.findViewById(R.id.chatProgress).setVisibility(View.GONE);
                // The refused file is dropped, so a later send is not refused again.
                self.attachmentUri = null;
                Toast.makeText(self, "Файл больше 10 МБ",
                        Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                // scrollToBottom: прокрутить список к последнему сообщению
                final ChatActivity self = activity;
                // Needs at least one message, or the position would be -1.
                self.chatList.setSelection(self.messages.size() - 1);
                return;
            }
        }
    }
}
