package app.dialogs;

/**
 * What a FilterDialog reports its choice to. FilterClickListener reads the choice's target from
 * the FilterCallbackAdapter behind it, so the interface itself declares nothing.
 */
public interface FilterCallback {
}
