/*
 * Listener that only writes each new set of camera message types to the LegacyStateFetcher's debug
 * log. It changes no state.
 */
package com.obnebex.gopro.api.response;

import com.obnebex.gopro.model.camera.CameraMessageType;
import com.obnebex.gopro.model.observer.EnumSetListener;

import java.util.EnumSet;

/**
 * Logs the camera messages of an initialised older camera.
 */
class DefaultCameraObserver implements EnumSetListener<CameraMessageType> {

    @Override
    public void onSelectionChanged(EnumSet<CameraMessageType> currentSelection) {
        // The set is printed through EnumSet's own toString.
        LegacyStateFetcher.log.debug("Camera changed: " + currentSelection);
    }
}
