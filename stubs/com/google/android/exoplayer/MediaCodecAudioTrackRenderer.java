/*
 * An audio renderer that ignores its source.
 */
package com.google.android.exoplayer;

/**
 * Stand-in for the media player library's audio renderer (ExoPlayer r1
 * MediaCodecAudioTrackRenderer; the library is not served by any registry). It plays nothing.
 */
public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public MediaCodecAudioTrackRenderer(SampleSource source) {
    }
}
