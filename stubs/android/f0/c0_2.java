package f0;

import android.view.View;

/**
 * Stand-in for AndroidX's view compat: m(view, action) runs the action on the next animation frame.
 */
public final class c0_2 {
    public static void m(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
