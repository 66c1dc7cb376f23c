package androidx.activity;

import android.app.Activity;

/**
 * Stand-in for AndroidX's component activity: a plain Activity whose back press can be run from a
 * posted task.
 */
public class n_2 extends Activity {

    /**
     * Runs the activity's back press.
     */
    public static void i(n_2 activity) {
        activity.onBackPressed();
    }
}
