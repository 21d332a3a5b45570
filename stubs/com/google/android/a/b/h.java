package com.google.android.a.b;

import android.content.Context;

import com.google.android.a.z;

import java.util.List;

/**
 * Stand-in for the media player library's video format selector (ExoPlayer r1
 * VideoFormatSelectorUtil; the library is not served by any registry). It selects every format.
 */
public final class h {

    private h() {
    }

    public static int[] a(Context context, List<?> formats, String[] allowedMimeTypes,
            boolean filterHdFormats) throws z {
        int[] indexes = new int[formats.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
        return indexes;
    }
}
