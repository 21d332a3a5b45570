/*
 * Declares the query side of camera access, returning capabilities, identity, status metadata and
 * a fetched CameraSettings snapshot.
 */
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

    BacPacStatus getBacPacStatus();

    String getSerial();

    CameraMetadata getExtendedStatus();

    CameraMetadata getCameraStatus();

    CameraMetadata getCameraVersion();

    HashMap<String, Number> getSecondaryCameraStatus();

    /**
     * Only this method declares checked timeout exceptions, so callers must handle a socket or
     * connect timeout here.
     */
    CameraSettings fetchStatus() throws SocketTimeoutException, ConnectTimeoutException;

}
