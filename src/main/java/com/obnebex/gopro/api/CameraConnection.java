/*
 * Declares a camera link: initialize yields a CameraState; poll takes a CameraController.
 */
package com.obnebex.gopro.api;

import com.obnebex.gopro.model.CameraController;

public interface CameraConnection {

    boolean poll(CameraController controller);

    void reset();

    void close();

    CameraState initialize();

}
