/*
 * Status strategy for models that can pair a second camera. It runs the fetcher's camera-info
 * strategy first, then, when the controller reports 3D readiness, also fetches and applies the
 * secondary camera's settings.
 */
package com.obnebex.gopro.api.response;

import java.util.EnumSet;
import java.util.HashMap;

import com.obnebex.gopro.model.camera.CameraMessageType;

public class SecondaryCameraStrategy implements StateStrategy {
	final LegacyStateFetcher fetcher;
	private boolean loggedConnection;

	public SecondaryCameraStrategy(LegacyStateFetcher fetcher) {
		this.fetcher = fetcher;
		// Starts true so the connection is logged once, on the first non-null secondary response.
		loggedConnection = true;
	}

	@Override
	public boolean applyChanges(EnumSet<CameraMessageType> changes) {
		boolean status = false;

		status = fetcher.cameraStrategy.applyChanges(changes);
		if (!fetcher.camera.is3DReady()) {
			return status;
		}

		try {
			HashMap<String, Number> response = fetcher.client.getSecondaryCameraStatus();
			if (response != null) {
				fetcher.applySecondaryCamera(response, changes);
				if (loggedConnection) {
					LegacyStateFetcher.log.debug("3d connected: "
							+ fetcher.camera.getFirmwareVersion().fromCode(fetcher.camera.getCameraModel())
							+ ", " + fetcher.camera.getBacpacVersion());
					loggedConnection = false;
				}
			}

			status = true;

		} catch (Exception ex) {
			LegacyStateFetcher.log.warn("FAIL: Secondary Camera Settings not received: " + ex.getMessage());
			// An exception here overrides the result of the first strategy.
			status = false;
		}

		return status;
	}
}
