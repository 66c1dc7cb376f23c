package androidx.activity;

/**
 * Stand-in for a library helper that names a layout node's mode for debug output: here the mode's
 * number.
 */
public final class h_2 {
    public static String l(int mode) {
        return String.valueOf(mode);
    }
}
