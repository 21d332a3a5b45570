package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;

/**
 * Stand-in for the media player library's manifest fetcher (ExoPlayer r1 ManifestFetcher; the
 * library is not served by any registry). Its one user has no callers; it loads nothing and
 * reports that as an error.
 */
public final class ManifestFetcher<T> {

    /**
     * Stand-in for the media player library's manifest callback (ExoPlayer r1
     * ManifestFetcher.ManifestCallback).
     */
    public interface ManifestCallback<T> {

        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException error);
    }

    private final String manifestUrl;

    public ManifestFetcher(String manifestUrl, DefaultUriDataSource dataSource,
            HlsPlaylistParser parser) {
        this.manifestUrl = manifestUrl;
    }

    /** Loads the manifest once and reports the result on the looper. */
    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        // The library downloads and parses the manifest; this one always posts an IOException
        // instead, so onSingleManifest is never called.
        new Handler(callbackLooper).post(new Runnable() {
            @Override
            public void run() {
                callback.onSingleManifestError(
                        new IOException("Manifest loading is not provided: " + manifestUrl));
            }
        });
    }
}
