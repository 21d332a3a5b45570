/*
 * Deletes the file at the given camera path, choosing the request by the controller's protocol.
 */
package com.obnebex.gopro.model;

import com.obnebex.gopro.api.CameraAction;
import com.obnebex.gopro.camera.CommandFlag;

/**
 * Deletes one file on the camera's card; the path is the file's path on the camera.
 */
class DeleteFileCommand implements CameraAction {

    final CameraController controller;
    final String path;

    DeleteFileCommand(CameraController controller, String path) {
        this.controller = controller;
        this.path = path;
    }

    @Override
    public boolean execute() {
        // HAWAII cameras take the storage delete path with no flag. Other cameras take camera/DF
        // with the length flag.
        if (controller.getProtocol() == CameraGeneration.HAWAII) {
            return controller.sendSettingWithFlag("/command/storage/delete", path, CommandFlag.FLAG_NONE);
        }
        return controller.sendSettingWithFlag("camera/DF", path, CommandFlag.FLAG_PREPEND_LENGTH);
    }
}
