/*
 * Camera generations, each paired with a fixed integer code held in a package-private field.
 */
package com.obnebex.gopro.model;

public enum CameraGeneration {

    UNKNOWN(0),
    LEGACY(1),
    HAWAII(2);

    final int code;

    CameraGeneration(final int code){
        this.code = code;
    }
}
