package com.google.android.material.textfield;

import android.view.View;

/**
 * Stand-in for Material's text input layout: d is its input frame, c the end part whose icon
 * view is g.
 */
public class TextInputLayout {
    public View d;
    public EndLayout c;

    /**
     * The end part of the field, holding the end icon view g.
     */
    public static final class EndLayout {
        public View g;
    }
}
