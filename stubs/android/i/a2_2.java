package i;

/**
 * Stand-in for an AppCompat widget helper: l is its pending state, drawableStateChanged() counts
 * refreshes.
 */
public class a2_2 {
    public Object l;
    public int stateChanges;

    public void drawableStateChanged() {
        stateChanges++;
    }
}
