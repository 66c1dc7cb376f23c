package androidx.activity.result;

import androidx.activity.i_2;

/**
 * Stand-in for AndroidX's result launcher: the key a, its contract b and the registry c.
 */
public final class d_2 {
    public String a;
    public com.google.android.material.timepicker.a_2 b;
    public i_2 c;
}
