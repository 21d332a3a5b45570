/*
 * Interface with a single method that returns an Android Surface.
 */
package com.obnebex.common.media;

import android.view.Surface;

public interface SurfaceProvider {

    Surface getSurface();
}
