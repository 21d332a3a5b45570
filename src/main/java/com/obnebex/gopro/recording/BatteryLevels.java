/*
 * Turns a camera's battery reading into a level: for camera model 1 the reading is mapped to a 0–4
 * step, any other model passes it through unchanged, and a level of zero or below counts as
 * depleted.
 */
package com.obnebex.gopro.recording;

import com.obnebex.gopro.model.CameraController;

public final class BatteryLevels {
    private static int computeLevelFromVoltage(CameraController cameraController) {
        // Example: a reading of 50 gives 50*178/100+846 = 935, which falls in the third band and
        // returns 2; a reading of 100 gives 1024 and returns 3.
        int voltage = (cameraController.getBatteryLevel() * 178) / 100 + 846;
        if (voltage <= 888) {
            return 0;
        }
        if (voltage <= 911) {
            return 1;
        }
        return voltage <= 949 ? 2 : voltage <= 1024 ? 3 : 4;
    }

    private static boolean isDepleted(int level) {
        return level <= 0;
    }

    private static int getRawReading(CameraController cameraController) {
        return cameraController.getBatteryLevel();
    }

    public static int getBatteryLevel(CameraController cameraController) {
        switch (cameraController.getCameraModel()) {
            case 1:
                return computeLevelFromVoltage(cameraController);
            default:
                return getRawReading(cameraController);
        }
    }

    public static boolean isBatteryDepleted(CameraController cameraController) {
        return isDepleted(getBatteryLevel(cameraController));
    }

    public static boolean isSecondaryBatteryDepleted(CameraController cameraController) {
        return isDepleted(cameraController.getSecondaryBatteryLevel());
    }
}
