package com.google.android.material.timepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;

/**
 * Stand-in for a library class that serves as an activity result contract (T0) and as a typeface
 * holder (K0).
 */
public class a_2 {
    public Typeface typeface;

    public final void K0(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * The picked data of an activity result, or null when it was cancelled.
     */
    public Object T0(Intent intent, int resultCode) {
        return resultCode == Activity.RESULT_OK ? intent : null;
    }
}
