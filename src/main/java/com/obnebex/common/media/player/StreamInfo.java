/*
 * Mutable width and height filled in by a stream parser; reset sets both to zero.
 */
package com.obnebex.common.media.player;

public class StreamInfo {
	public int height;
	public int width;

	public void reset() {
		width = 0;
		height = 0;
	}
}
