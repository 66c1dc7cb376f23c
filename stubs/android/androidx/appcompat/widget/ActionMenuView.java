package androidx.appcompat.widget;

/**
 * Stand-in for AppCompat's action menu view: t is its menu presenter.
 */
public class ActionMenuView {
    public i.m_2 t;
}
