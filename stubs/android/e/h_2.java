package e;

/**
 * Stand-in for an AppCompat animated drawable: a(flag) marks it, invalidateSelf() counts redraw
 * requests.
 */
public class h_2 {
    public boolean flag;
    public int invalidations;

    public final void a(boolean flag) {
        this.flag = flag;
    }

    public final void invalidateSelf() {
        invalidations++;
    }
}
