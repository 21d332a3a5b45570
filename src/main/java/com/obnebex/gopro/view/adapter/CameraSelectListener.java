/*
 * Receives the adapter position of the camera card the user tapped.
 */
package com.obnebex.gopro.view.adapter;

public interface CameraSelectListener {

    public void onCameraSelected(int position);

}
