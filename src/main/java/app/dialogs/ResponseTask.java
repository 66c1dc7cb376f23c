package app.dialogs;

import android.content.Context;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenmemex.tours.MainActivity;
import ru.fenmemex.tours.R;

/**
 * Applies a poll reply on the main thread. Kind 0 is NewsLoadTask's check for news after the seen
 * id, kind 1 BackgroundTask's unread chat count. A missing or failed reply changes nothing.
 */
public final class ResponseTask implements Runnable {
    public final int kind;

    public final MainActivity main;

    public final String[] reply;

    public ResponseTask(int kind, MainActivity main, String[] reply) {
        this.kind = kind;
        this.main = main;
        this.reply = reply;
    }

    @Override
    public final void run() {
        if (reply == null || !"200".equals(reply[0])) return;
        try {
            JSONObject json = new JSONObject(reply[1]);
            switch (kind) {
                case 0: {
                    // The news button is marked while the newest id is above the one last opened.
                    JSONArray results = json.getJSONArray("results");
                    int newest = 0;
                    for (int i = 0; i < results.length(); i++) {
                        newest = Math.max(newest, results.getJSONObject(i).optInt("id"));
                    }
                    int seen = main.getApplicationContext().getSharedPreferences("fenmemex", Context.MODE_PRIVATE).getInt("news_seen_id", 0);
                    ((TextView) main.findViewById(R.id.newsBtn)).setText(newest > seen ? "📰 Новости ●" : "📰 Новости");
                    return;
                }
                default: {
                    int count = json.optInt("count");
                    ((TextView) main.findViewById(R.id.chatBtn)).setText(count > 0 ? "💬 Чат (" + count + ")" : "💬 Чат");
                    return;
                }
            }
        } catch (Exception ignored) {
            // An unreadable body leaves the buttons as they are.
        }
    }
}
