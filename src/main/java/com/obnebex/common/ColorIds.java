/*
 * Holds two resource ids copied from the generated R class; they must be resolved through
 * Resources to get colour values.
 */
package com.obnebex.common;

import at.fhooe.mc.gopro.free.R;

/**
 * Colour resource ids used by the common widgets, taken from the app's R.
 */
public final class ColorIds {

    public static final int material_blue_500 = R.color.material_blue_500;

    public static final int material_blue_600 = R.color.material_blue_600;

}
