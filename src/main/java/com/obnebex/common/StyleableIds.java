/*
 * Exposes the FloatingActionButton attribute array with the index of each of its attributes. Pass
 * the array to obtainStyledAttributes and read the returned TypedArray at these indexes; an index
 * only fits the array it was generated with.
 */
package com.obnebex.common;

import at.fhooe.mc.gopro.free.R;

/**
 * Styleable attribute arrays and indexes used by the common widgets, taken from the app's R.
 */
public final class StyleableIds {

    public static final int[] FloatingActionButton = R.styleable.FloatingActionButton;

    public static final int FloatingActionButton_fab_colorNormal = R.styleable.FloatingActionButton_fab_colorNormal;

    public static final int FloatingActionButton_fab_colorPressed = R.styleable.FloatingActionButton_fab_colorPressed;

    public static final int FloatingActionButton_fab_colorRipple = R.styleable.FloatingActionButton_fab_colorRipple;

    public static final int FloatingActionButton_fab_label = R.styleable.FloatingActionButton_fab_label;

    public static final int FloatingActionButton_fab_shadow = R.styleable.FloatingActionButton_fab_shadow;

    public static final int FloatingActionButton_fab_type = R.styleable.FloatingActionButton_fab_type;

}
