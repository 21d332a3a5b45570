/*
 * Builds a SoundPool with the given stream limit and stream type. On Lollipop or later, as
 * DeviceCompat reports it, it uses the builder API with audio attributes; on older versions it
 * uses the old constructor.
 */
package com.obnebex.common.audio;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.obnebex.common.DeviceCompat;

public class SoundPoolFactory {

	public static final SoundPool create(int maxStreams, int streamType) {
		return DeviceCompat.isAtLeastLollipop() ? createApi21(maxStreams, streamType) : createLegacy(maxStreams, streamType);
	}

	@TargetApi(21)
	private static SoundPool createApi21(int maxStreams, int streamType) {
		SoundPool.Builder builder = new SoundPool.Builder();
		// setLegacyStreamType turns the old stream constant into attributes, so callers pass the
		// same streamType value on both paths.
		AudioAttributes attributes = new AudioAttributes.Builder().setLegacyStreamType(streamType).build();
		builder.setMaxStreams(maxStreams);
		builder.setAudioAttributes(attributes);
		return builder.build();
	}

	@SuppressWarnings("deprecation")
	private static SoundPool createLegacy(int maxStreams, int streamType) {
		// The third constructor argument is the sample-rate converter quality, passed here as 0.
		return new SoundPool(maxStreams, streamType, 0);
	}
}
