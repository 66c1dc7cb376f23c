package app.compat;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AndroidX's handler compat: create(looper) gives an asynchronous handler (API 28+).
 */
public final class AsyncHandlers {
    public static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
