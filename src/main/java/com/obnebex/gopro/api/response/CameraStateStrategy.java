/*
 * Status strategy that fetches the basic camera status and applies it through
 * LegacyStateFetcher.applyCameraSettings.
 */
package com.obnebex.gopro.api.response;

import java.util.EnumSet;

import com.obnebex.gopro.model.CameraMetadata;
import com.obnebex.gopro.model.camera.CameraMessageType;

public class CameraStateStrategy implements StateStrategy {
	final LegacyStateFetcher fetcher;

	public CameraStateStrategy(LegacyStateFetcher fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public boolean applyChanges(EnumSet<CameraMessageType> changes) {
		boolean status = false;

		try {
			CameraMetadata response = fetcher.client.getCameraStatus();
			if (response != null) {
				fetcher.applyCameraSettings(response, changes);
			}

			// Unlike CameraInfoStrategy, a null response still counts as success; only an
			// exception gives false.
			status = true;

		} catch (Exception ex) {
			LegacyStateFetcher.log.warn("FAIL: Camera Settings not received: " + ex.getMessage());
		}

		return status;
	}
}
