/*
 * Makes one network call off the main thread and posts the result back through the activity's
 * mainHandler. Mode 0 asks for the single news item after the given id and replies with a
 * ResponseTask. Any other mode fetches the city list and replies with a CitiesUpdateTask that
 * carries newsId as its request id.
 */
package app.dialogs;

import android.os.Handler;

import ru.fenmemex.tours.MainActivity;

public final class NewsLoadTask implements Runnable {
    public final int mode;

    public final MainActivity activity;

    public final int newsId;

    public NewsLoadTask(MainActivity activity, int newsId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.newsId = newsId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // For example, newsId 42 gives "/api/v1/news/?after_id=42&count=1".
                String path = "/api/v1/news/?after_id=" + newsId + "&count=1";
                String[] lines = ApiClient.get(path);
                Handler handler = activity.mainHandler;

                // Posted, not run here, so the response is handled on the handler's thread rather
                // than this worker.
                handler.post(new ResponseTask(0, activity, lines));
                break;
            }
            default: {
                String[] lines = ApiClient.get("/api/v1/cities/");
                Handler handler = activity.mainHandler;
                handler.post(new CitiesUpdateTask(activity, newsId, lines, 3));
                break;
            }
        }
    }
}
