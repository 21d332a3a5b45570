/*
 * Callback interface for PhotoView zoom changes, called after every zoom, clamp included.
 */
package com.obnebex.common.view.image;

/**
 * Told the zoom of a PhotoView after each change; 1 is the image fitted to the view.
 */
public interface OnScaleChangeListener {

    void onScaleChange(float scaleFactor);
}
