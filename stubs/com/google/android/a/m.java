package com.google.android.a;

/**
 * Stand-in for the media player library's audio renderer (ExoPlayer r1
 * MediaCodecAudioTrackRenderer; the library is not served by any registry). It plays nothing.
 */
public class m extends ap {

    public m(an source) {
    }
}
