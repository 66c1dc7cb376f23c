package ru.fenmemex.tours;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * What the tests and Launch share: the stub API server, started once and named by the system
 * properties tours.api and tours.tiles (the map tiles) before the app reads them, and ways to let
 * the main looper and the worker threads settle.
 */
public final class Support {

    public static StubServer server;

    /**
     * Starts the stub server on a free loopback port the first time; call it before anything
     * touches ApiClient.
     */
    public static synchronized StubServer api() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("tours.api", server.url());
            System.setProperty("tours.tiles", server.url());
        }
        return server;
    }

    /**
     * Runs the main looper until it has had nothing to do for a while, giving worker threads time
     * to post their replies.
     */
    public static void settle() {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            pause(25);
        }
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Moves the main looper's clock on, running what falls due (delayed polls and the like).
     */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }
}
