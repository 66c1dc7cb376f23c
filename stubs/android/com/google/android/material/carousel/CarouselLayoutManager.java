package com.google.android.material.carousel;

/**
 * Stand-in for Material's carousel layout manager: l0() asks for a new layout pass, here nothing.
 */
public class CarouselLayoutManager {
    public final void l0() {
    }
}
