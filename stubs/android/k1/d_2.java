package k1;

/**
 * Stand-in for Material's sheet settling tracker: e is the sheet behaviour, b the target state,
 * c whether a check is posted; a(state) records the state to settle to.
 */
public class d_2 {
    public Object e;
    public int b;
    public boolean c;

    public final void a(int state) {
        this.b = state;
    }
}
