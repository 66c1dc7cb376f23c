package i;

/**
 * Stand-in for AppCompat's action menu presenter: l() shows the overflow menu, here only noted.
 */
public class m_2 {
    public boolean overflowShown;

    public final void l() {
        overflowShown = true;
    }
}
