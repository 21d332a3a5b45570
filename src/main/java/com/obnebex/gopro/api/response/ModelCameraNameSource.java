/*
 * Supplies the current Wi-Fi SSID, read through the owning StateFetcher's cameraHost, as the
 * camera name.
 */
package com.obnebex.gopro.api.response;

public class ModelCameraNameSource implements CameraNameSource {

    final StateFetcher outer;

    public ModelCameraNameSource(StateFetcher outer) {
        this.outer = outer;
    }

    @Override
    public String getCameraName() {
        return this.outer.cameraHost.getSsid();
    }

}
