package j0;

import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for AndroidX's list auto-scroll helper: o running, m ramp to restart, n cancel to send,
 * a the ramp, c the touched view, q the list it scrolls; f() says whether it can still scroll.
 */
public class g_2 {
    public boolean o;
    public boolean m;
    public boolean n;
    public final a_2 a = new a_2();
    public View c;
    public ListView q;

    public final boolean f() {
        return q != null && (q.canScrollList(1) || q.canScrollList(-1));
    }
}
