package com.google.android.a.h;

import java.io.IOException;

/**
 * Stand-in for the media player library's manifest callback (ExoPlayer r1
 * ManifestFetcher.ManifestCallback; the library is not served by any registry).
 */
public interface j<T> {

    void a(T manifest);

    void a(IOException error);
}
