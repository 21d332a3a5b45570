package com.obnebex.gopro.api;

import com.obnebex.gopro.model.BacPacStatus;
import com.obnebex.gopro.model.CameraMetadata;
import com.obnebex.gopro.model.CameraSettings;
import com.obnebex.gopro.model.camera.CameraCapability;

import java.net.SocketTimeoutException;
import java.util.EnumSet;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

public interface CameraInfo {

    EnumSet<CameraCapability> getCapabilities();

    BacPacStatus getInfo();

    String getSerial();

    CameraMetadata getPreferences();

    CameraMetadata getMode();

    CameraMetadata getSettings();

    HashMap<String, Number> getParameters();

    CameraSettings fetchStatus() throws SocketTimeoutException, ConnectTimeoutException;

}
