/*
 * Sets a StreamInfo's width and height from ScreenConfig and leaves the buffer untouched.
 */
package com.obnebex.common.media.player;

import java.nio.ByteBuffer;

import com.obnebex.common.screen.ScreenConfig;

public class PidStreamParser implements StreamParser {

	private final ScreenConfig screenConfig = new ScreenConfig();

	public void parse(ByteBuffer buf, StreamInfo info) {
		info.width = screenConfig.getWidth();
		info.height = screenConfig.getHeight();
	}

}
