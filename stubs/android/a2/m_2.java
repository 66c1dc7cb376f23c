package a2;

import android.widget.AutoCompleteTextView;

/**
 * Stand-in for Material's dropdown-menu end-icon delegate: h is its text view, m whether the
 * dropdown was showing; t(checked) sets the icon's checked state, here nothing.
 */
public class m_2 {
    public AutoCompleteTextView h;
    public boolean m;

    public final void t(boolean checked) {
    }
}
