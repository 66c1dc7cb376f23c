package m0;

/**
 * Stand-in for AndroidX's view drag helper: n(state) sets the drag state (0 idle, 2 settling),
 * f() says whether it is still settling.
 */
public class e_2 {
    public int state;

    public final void n(int state) {
        this.state = state;
    }

    public final boolean f() {
        return state == 2;
    }
}
