package j0;

import android.widget.ListView;

/**
 * Stand-in for AndroidX's list compat: b(list, y) scrolls the list by y pixels.
 */
public final class h_2 {
    public static void b(ListView list, int y) {
        list.scrollListBy(y);
    }
}
