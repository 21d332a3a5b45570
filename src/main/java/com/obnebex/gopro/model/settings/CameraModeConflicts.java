/*
 * Reports whether a setting key is tied to a camera mode other than the given one, using a fixed
 * key-to-mode table filled when the class loads.
 */
package com.obnebex.gopro.model.settings;

import java.util.Objects;
import com.obnebex.gopro.model.camera.CameraMode;

import java.util.HashMap;

public class CameraModeConflicts {

	public static boolean isConflicting(CameraMode cameraMode, String optionName) {
		Objects.requireNonNull(optionName);
		Objects.requireNonNull(cameraMode);
		CameraMode result = modesByKey.get(optionName);
		// Unlisted keys never conflict; "camera/LO" gives false for Looping and true for Burst.
		return result != null && !cameraMode.equals(result);
	}


	private static HashMap<String, CameraMode> modesByKey = new HashMap<String, CameraMode>();


	static {
		modesByKey.put("camera/CS", CameraMode.ContinuousShot);
		modesByKey.put("camera/LO", CameraMode.Looping);
		modesByKey.put("camera/PN", CameraMode.VideoPlusPhoto);
		modesByKey.put("camera/BU", CameraMode.Burst);
		modesByKey.put("camera/TI", CameraMode.TimeLapse);
	}



}
