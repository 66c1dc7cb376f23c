package androidx.lifecycle;

/**
 * Stand-in for AndroidX's lifecycle events: the two that the app sends.
 */
public enum l_2 {
    ON_PAUSE,
    ON_STOP
}
