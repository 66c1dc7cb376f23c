package a2;

/**
 * Stand-in for a Material text field end-icon delegate: t(checked) sets the icon's checked state,
 * here nothing.
 */
public class d_2 {
    public final void t(boolean checked) {
    }
}
