package ru.fenmemex.tours;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * The start: serves the stub API and map tiles on a free loopback port, then runs MainActivity
 * (or the activity whose simple name is the first argument) under Robolectric and prints the
 * texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public final class Launch {

    public static void main(String[] args) {
        StubServer server = StubServer.start(0);
        System.setProperty("tours.api", server.url());
        System.setProperty("tours.tiles", server.url());
        System.setProperty("launch.activity", args.length > 0 ? args[0] : "MainActivity");
        System.out.println("Stub API at " + server.url());
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The screens' executors keep the JVM alive, so the start ends it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        String name = System.getProperty("launch.activity", "MainActivity");
        Class<? extends Activity> type = Class.forName("ru.fenmemex.tours." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        Support.settle();
        View root = activity.getWindow().getDecorView();
        // A tall window lets the lists lay out more of their rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        Support.settle();
        System.out.println("== " + name + " ==");
        print(root);
    }

    public static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                System.out.println(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
