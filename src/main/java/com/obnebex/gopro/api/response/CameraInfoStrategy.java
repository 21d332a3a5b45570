/*
 * Status strategy that fetches the extended status and hands it to
 * LegacyStateFetcher.applyCameraExtended, which applies the basic settings plus mute and related
 * flags.
 */
package com.obnebex.gopro.api.response;

import java.util.EnumSet;

import com.obnebex.gopro.model.CameraMetadata;
import com.obnebex.gopro.model.camera.CameraMessageType;

public class CameraInfoStrategy implements StateStrategy {
	final LegacyStateFetcher fetcher;

	public CameraInfoStrategy(LegacyStateFetcher fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public boolean applyChanges(EnumSet<CameraMessageType> changes) {
		boolean status = false;

		try {
			CameraMetadata response = fetcher.client.getExtendedStatus();
			if (response != null) {
				fetcher.applyCameraExtended(response, changes);
				// Success only when a non-null response was applied; a null response or any
				// exception yields false.
				status = true;
			}

		} catch (Exception ex) {
			LegacyStateFetcher.log.warn("FAIL: Camera Settings not received: " + ex.getMessage());
		}

		return status;
	}
}
