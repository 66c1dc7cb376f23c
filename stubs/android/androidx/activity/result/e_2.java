package androidx.activity.result;

import androidx.fragment.app.b0_2;

/**
 * Stand-in for AndroidX's registered result callback: the callback a with its contract b.
 */
public final class e_2 {
    public final b0_2 a;
    public final com.google.android.material.timepicker.a_2 b;

    public e_2(b0_2 callback, com.google.android.material.timepicker.a_2 contract) {
        this.a = callback;
        this.b = contract;
    }
}
