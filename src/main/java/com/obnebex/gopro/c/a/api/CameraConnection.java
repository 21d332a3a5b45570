package com.obnebex.gopro.c.a.api;

import com.obnebex.gopro.model.CameraController;

public interface CameraConnection {

    boolean accepts(CameraController controller);

    void reset();

    void close();

    CameraState getState();

}
