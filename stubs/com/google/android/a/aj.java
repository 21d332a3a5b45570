package com.google.android.a;

import java.util.List;

/**
 * Stand-in for the media player library's media format (ExoPlayer r1 MediaFormat; the library is
 * not served by any registry). Its callers pass the height before the width and read the height
 * from d and the width from e.
 */
public final class aj {

    /** Height. */
    public final int d;

    /** Width. */
    public final int e;

    private aj(int height, int width) {
        this.d = height;
        this.e = width;
    }

    public static aj a(String mimeType, int maxInputSize, int height, int width,
            List<byte[]> initializationData) {
        return new aj(height, width);
    }
}
