package androidx.activity;

/**
 * Stand-in for AndroidX's "fully drawn" reporter: a() marks the report as made.
 */
public final class p_2 {
    public boolean reported;

    public static void a(p_2 reporter) {
        reporter.reported = true;
    }
}
