/*
 * Keeps a reference to the controller next to the target handler. Messages still reach the
 * target's dispatch on its looper.
 */
package com.obnebex.gopro.model;

import android.os.Handler;

import com.obnebex.gopro.handler.StatefulHandler;

/**
 * Carries the controller's init results to the caller's handler.
 */
class CameraMessageHandler extends StatefulHandler {

    final CameraController controller;

    CameraMessageHandler(CameraController controller, Handler target) {
        super(target);
        this.controller = controller;
    }
}
