/*
 * Picks the concrete client and connection classes for a CameraController by its protocol: HAWAII
 * gets HttpCommandSender and StateFetcher, and any other protocol value falls to the legacy
 * HttpCameraClient and LegacyStateFetcher. Each call builds a new object, so nothing is shared
 * between calls.
 */
package com.obnebex.gopro.camera;

import com.obnebex.gopro.api.response.HttpCameraClient;
import com.obnebex.gopro.api.response.HttpCommandSender;
import com.obnebex.gopro.api.response.LegacyStateFetcher;
import com.obnebex.gopro.api.response.StateFetcher;
import com.obnebex.gopro.api.CameraApi;
import com.obnebex.gopro.api.CameraConnection;
import com.obnebex.gopro.api.CameraInfo;
import com.obnebex.gopro.model.CameraController;

public class CameraClientFactory {

	public static CameraApi createClient(CameraController controller) {
		CameraApi client;
		
		switch(controller.getProtocol()) {
			case HAWAII:
				client = new HttpCommandSender(controller);
				break;
			default: // LEGACY
				client = new HttpCameraClient(controller);
				break;
		}
		
		return client;
	}

	public static CameraConnection createConnection(CameraController controller) {
		CameraConnection connection;
		
		switch(controller.getProtocol()) {
			case HAWAII:
				connection = new StateFetcher(controller);
				break;
			default: // LEGACY
				connection = new LegacyStateFetcher(controller);
				break;
		}
		
		return connection;
	}

	/**
	 * Ignores the protocol and always builds an HttpCameraClient.
	 */
	public static CameraInfo createCommandBase(CameraController controller) {
		return new HttpCameraClient(controller);				
	}
}
