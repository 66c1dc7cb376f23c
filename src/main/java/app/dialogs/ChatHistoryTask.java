/*
 * Loads the chat history in two steps. Mode 0 runs off the UI thread: it fetches the history for
 * the device id held in fromData, then posts a new instance in mode 1 to the activity's uiHandler,
 * with the response array as fromData. Mode 1 refills the activity's messages list, shows or hides
 * the empty-state view, refreshes the adapter and may schedule a scroll to the end. The showError
 * flag is passed from the first step to the second.
 */
package app.dialogs;

import android.view.View;
import android.widget.Toast;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenmemex.tours.ChatActivity;
import ru.fenmemex.tours.R;

public final class ChatHistoryTask implements Runnable {
    // mode 0: loadHistory (background), mode 1: onHistoryLoaded (UI)

    public final ChatActivity activity;
    public final Serializable fromData;
    public final boolean showError;
    public final int mode;

    public ChatHistoryTask(ChatActivity activity, Serializable fromData, boolean showError, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fromData = fromData;
        this.showError = showError;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // loadHistory: фоновая загрузка истории чата
                final ChatActivity self = activity;
                // fromData must be a String in this mode, while mode 1 reads the same field as the
                // response array.
                String deviceId = (String) fromData;
                String[] r = ApiClient.get("/api/v1/chat/history/?device_id=" + deviceId);
                self.uiHandler.post(new ChatHistoryTask(self, r, showError, 1));
                return;
            }
            default: {
                // onHistoryLoaded: обработка результата истории чата
                final ChatActivity self = activity;
                String[] r = (String[]) fromData;
                // A response that arrives after the screen has started closing is dropped, so no
                // views are touched.
                if (self.isFinishing()) return;
                if (r != null && "200".equals(r[0])) {
                    // The list is cleared before parsing, so a body that fails to parse leaves it
                    // empty and shows the empty-state view rather than old messages.
                    self.messages.clear();
                    try {
                        JSONObject json = new JSONObject(r[1]);
                        JSONArray arr = json.optJSONArray("results");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject msg = arr.optJSONObject(i);
                                if (msg != null) self.messages.add(msg);
                            }
                        }
                    } catch (Exception ignored) {}
                    if (self.messages.isEmpty()) {
                        self.findViewById(R.id.chatEmpty).setVisibility(View.VISIBLE);
                    } else {
                        self.findViewById(R.id.chatEmpty).setVisibility(View.GONE);
                    }
                    // When showError is true the list scrolls to the end even if autoScroll is
                    // off.
                    boolean shouldScroll = self.autoScroll || showError;
                    self.messageAdapter.notifyDataSetChanged();
                    if (shouldScroll && !self.messages.isEmpty()) {
                        // Posting to chatList delays the scroll until the list has handled the
                        // data change.
                        self.chatList.post(new ChatTask(self, 2));
                    }
                } else if (showError) {
                    Toast.makeText(self, "Нет связи с сервером", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
