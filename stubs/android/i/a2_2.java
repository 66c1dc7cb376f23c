package i;

/**
 * Stand-in for an AppCompat widget helper: l is its pending state; drawableStateChanged()
 * refreshes it, here nothing.
 */
public class a2_2 {
    public Object l;

    public void drawableStateChanged() {
    }
}
