package com.google.android.material.bottomsheet;

/**
 * Stand-in for Material's bottom sheet behaviour: L is its state (2 settling), M its drag helper,
 * C(state) settles it to a state.
 */
public class BottomSheetBehavior {
    public int L = 4;
    public m0.e_2 M;

    public final void C(int state) {
        this.L = state;
    }
}
