package app.dialogs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenmemex.tours.MainActivity;

/**
 * Applies the cities reply on the main thread: the names go to cachedArray for the city picker.
 */
public final class CitiesUpdateTask implements Runnable {
    public final MainActivity activity;

    public final int requestId;

    public final String[] reply;

    // kind 3 is the cities reply, the only one NewsLoadTask posts here.
    public CitiesUpdateTask(MainActivity activity, int requestId, String[] reply, int kind) {
        this.activity = activity;
        this.requestId = requestId;
        this.reply = reply;
    }

    @Override
    public final void run() {
        // Only the newest request counts, so a slower, older reply never replaces a newer list. A
        // failed one keeps the cities already known.
        if (requestId != activity.citiesRequestId || reply == null || !"200".equals(reply[0])) return;
        try {
            JSONArray results = new JSONObject(reply[1]).getJSONArray("results");
            ArrayList<String> cities = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                cities.add(results.getJSONObject(i).optString("name"));
            }
            activity.cachedArray = cities;
        } catch (Exception ignored) {
        }
    }
}
