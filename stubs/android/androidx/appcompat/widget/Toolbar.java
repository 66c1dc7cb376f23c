package androidx.appcompat.widget;

/**
 * Stand-in for AppCompat's toolbar: a is its action menu view, null until it has a menu.
 */
public class Toolbar {
    public ActionMenuView a;
}
