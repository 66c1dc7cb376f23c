package j0;

/**
 * Stand-in for AndroidX's auto-scroll ramp: start time e, last-frame time f, end time g, ramp value
 * h, ramp-down length i, speed d. a(now) gives the current ramp value.
 */
public class a_2 {
    public long e;
    public long f;
    public long g = -1L;
    public float h;
    public int i;
    public float d = 1f;

    public final float a(long now) {
        return h;
    }
}
