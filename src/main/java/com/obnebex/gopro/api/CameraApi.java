/*
 * Declares the command side of camera control: implementations send commands, settings and values
 * to a camera, and every call returns a Boolean or boolean.
 */
package com.obnebex.gopro.api;

import com.obnebex.gopro.camera.CommandFlag;
import com.obnebex.gopro.model.camera.CameraMode;

public interface CameraApi {

    Boolean sendCommand(String command);

    Boolean setSetting(String name, int value);

    Boolean sendValue(String name, String value, CommandFlag flag);

    boolean setWifiCredentials(String ssid, String password);

    boolean setPower(boolean on);

    boolean resetProtune(CameraMode mode);

    boolean selectMode(CameraMode mode);

}
