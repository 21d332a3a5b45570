package com.obnebex.gopro.c.a.api;

public enum CameraState {

    POWERED_OFF,
    INITIALIZATION_ERROR,
    INITIALIZATION_OK,
    PROTOCOL_CHANGE

}
