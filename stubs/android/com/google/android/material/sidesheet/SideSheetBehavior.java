package com.google.android.material.sidesheet;

/**
 * Stand-in for Material's side sheet behaviour: h is its state (2 settling), i its drag helper,
 * r(state) settles it to a state.
 */
public class SideSheetBehavior {
    public int h = 5;
    public m0.e_2 i;

    public final void r(int state) {
        this.h = state;
    }
}
