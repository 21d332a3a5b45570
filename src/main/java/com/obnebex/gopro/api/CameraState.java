/*
 * Enumerates the possible results of CameraConnection.initialize.
 */
package com.obnebex.gopro.api;

public enum CameraState {

    POWERED_OFF,
    INITIALIZATION_ERROR,
    INITIALIZATION_OK,
    PROTOCOL_CHANGE

}
