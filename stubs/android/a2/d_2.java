package a2;

/**
 * Stand-in for a Material text field end-icon delegate: t(checked) sets the icon's checked state.
 */
public class d_2 {
    public boolean checked;

    public final void t(boolean checked) {
        this.checked = checked;
    }
}
