package androidx.activity;

/**
 * Stand-in for AndroidX's "fully drawn" reporter: a() reports the activity drawn, here nothing.
 */
public final class p_2 {
    public static void a(p_2 reporter) {
    }
}
