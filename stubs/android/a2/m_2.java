package a2;

import android.widget.AutoCompleteTextView;

/**
 * Stand-in for Material's dropdown-menu end-icon delegate: h is its text view, m whether the
 * dropdown was showing, t(checked) sets the icon's checked state.
 */
public class m_2 {
    public AutoCompleteTextView h;
    public boolean m;
    public boolean checked;

    public final void t(boolean checked) {
        this.checked = checked;
    }
}
