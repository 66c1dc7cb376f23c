package androidx.lifecycle;

/**
 * Stand-in for AndroidX's process lifecycle owner: started count a, resumed count b, pause sent c,
 * stop sent d, and the registry f that takes the events.
 */
public final class d0_2 {
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public final Registry f = new Registry();

    /**
     * Takes the lifecycle events, here to no one.
     */
    public static final class Registry {
        public final void e(Lifecycle.Event event) {
        }
    }
}
