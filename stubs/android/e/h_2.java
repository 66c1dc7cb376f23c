package e;

/**
 * Stand-in for an AppCompat animated drawable: a(flag) marks it and invalidateSelf() asks for a
 * redraw, here both nothing.
 */
public class h_2 {
    public final void a(boolean flag) {
    }

    public final void invalidateSelf() {
    }
}
