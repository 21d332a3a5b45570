package com.google.android.exoplayer;

import java.util.List;

/**
 * Stand-in for the media player library's media format (ExoPlayer r1 MediaFormat; the library is
 * not served by any registry). Its callers pass the height before the width.
 */
public final class MediaFormat {

    /** Height. */
    public final int height;

    /** Width. */
    public final int width;

    private MediaFormat(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public static MediaFormat createVideoFormat(String mimeType, int maxInputSize, int height,
            int width, List<byte[]> initializationData) {
        // Only the sizes are kept; the library's format also holds the mime type and
        // initialization data.
        return new MediaFormat(height, width);
    }
}
