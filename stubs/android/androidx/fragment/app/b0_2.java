package androidx.fragment.app;

/**
 * Stand-in for AndroidX's activity result callback: b receives the parsed result.
 */
public interface b0_2 {
    void b(Object result);
}
