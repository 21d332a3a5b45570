/*
 * Returns a new DefaultMediaGateway on each call; every instance shares the static media set.
 */
package com.obnebex.gopro.media.gateway;

public final class MediaGatewayFactory {
	public static MediaGateway create() {
		return new DefaultMediaGateway();
	}
}
