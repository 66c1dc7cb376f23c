package i;

/**
 * Stand-in for AppCompat's action menu presenter: l() shows the overflow menu, here nothing.
 */
public class m_2 {
    public final void l() {
    }
}
