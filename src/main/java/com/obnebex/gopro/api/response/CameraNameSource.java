/*
 * Supplies a camera name; parseStatus asks it when no SSID is stored.
 */
package com.obnebex.gopro.api.response;

public interface CameraNameSource {

    public String getCameraName();

}
