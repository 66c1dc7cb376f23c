package androidx.activity;

/**
 * Stand-in for a library helper that names a layout node's mode for debug output.
 */
public final class h_2 {
    private static final String[] MODES = {"UNKNOWN", "HORIZONTAL_DIMENSION", "VERTICAL_DIMENSION", "LEFT", "RIGHT", "TOP", "BOTTOM", "BASELINE"};

    /**
     * Modes count from 1; any other value is printed as "null".
     */
    public static String l(int mode) {
        return mode >= 1 && mode <= MODES.length ? MODES[mode - 1] : "null";
    }
}
