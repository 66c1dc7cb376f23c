package k2;

import java.util.Random;

/**
 * Stand-in for a library random source: b.a() draws a request code that stays below
 * Integer.MAX_VALUE after the 65536 offset.
 */
public final class e_2 {
    public static final e_2 b = new e_2();

    private final Random random = new Random();

    public final int a() {
        return random.nextInt(Integer.MAX_VALUE - 65536);
    }
}
