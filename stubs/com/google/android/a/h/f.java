package com.google.android.a.h;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Stand-in for the media player library's manifest fetcher (ExoPlayer r1 ManifestFetcher; the
 * library is not served by any registry). Its one user has no callers; it loads nothing and
 * reports that as an error.
 */
public final class f<T> {

    private final String manifestUrl;

    public f(String manifestUrl, com.google.android.a.g.q dataSource,
            com.google.android.a.e.j parser) {
        this.manifestUrl = manifestUrl;
    }

    /** Loads the manifest once and reports the result on the looper. */
    public void a(Looper callbackLooper, final j<T> callback) {
        new Handler(callbackLooper).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new IOException("Manifest loading is not provided: " + manifestUrl));
            }
        });
    }
}
