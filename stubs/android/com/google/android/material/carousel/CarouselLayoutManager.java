package com.google.android.material.carousel;

/**
 * Stand-in for Material's carousel layout manager: l0() asks for a new layout pass, which is
 * counted.
 */
public class CarouselLayoutManager {
    public int layoutRequests;

    public final void l0() {
        layoutRequests++;
    }
}
