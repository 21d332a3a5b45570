/*
 * Kinds of camera message, as a plain enum with no attached values or behavior.
 */
package com.obnebex.gopro.model.camera;

public enum CameraMessageType {

    Mode,
    General,
    GeneralExtended,
    BacPac,
    CameraName,
    CameraReady,
    CameraSettings,
    BatteryLevels,
    CameraVersion,
    ArchiveCamera,
    OtaCancelled,
    OtaReconnectFailed,
    SecondaryCamera

}
