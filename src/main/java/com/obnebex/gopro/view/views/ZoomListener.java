/*
 * Receives the new PhotoView scale factor from MultishotView on each change.
 */
package com.obnebex.gopro.view.views;

public interface ZoomListener {

    public void onZoomChanged(float newZoom);
}
