package com.obnebex.gopro.api;

import com.obnebex.gopro.camera.CommandFlag;
import com.obnebex.gopro.model.camera.CameraMode;

public interface CameraApi {

    Boolean sendCommand(String command);

    Boolean setSetting(String feature, int status);

    Boolean pair(String serial, String timestamp, CommandFlag command);

    boolean login(String deviceName, String deviceId);

    boolean setEnabled(boolean on);

    boolean apply(CameraMode target);

    boolean remove(CameraMode target);

}
