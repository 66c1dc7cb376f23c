package androidx.activity;

/**
 * Stand-in for AndroidX's activity executor: b is the one pending runnable, cleared once it has run.
 */
public final class m_2 {
    public Runnable b;
}
