/*
 * Five dimension ids for the floating action button, copied from R; resolve each through
 * Resources, for example with getDimensionPixelSize, to obtain pixels.
 */
package com.obnebex.common;

import at.fhooe.mc.gopro.free.R;

/**
 * Dimension resource ids used by the common widgets, taken from the app's R.
 */
public final class DimenIds {

    public static final int fab_elevation_lollipop = R.dimen.fab_elevation_lollipop;

    public static final int fab_scroll_threshold = R.dimen.fab_scroll_threshold;

    public static final int fab_shadow_size = R.dimen.fab_shadow_size;

    public static final int fab_size_mini = R.dimen.fab_size_mini;

    public static final int fab_size_normal = R.dimen.fab_size_normal;

}
