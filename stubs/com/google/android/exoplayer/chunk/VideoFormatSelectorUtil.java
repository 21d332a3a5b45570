package com.google.android.exoplayer.chunk;

import android.content.Context;

import com.google.android.exoplayer.MediaCodecUtil.DecoderQueryException;

import java.util.List;

/**
 * Stand-in for the media player library's video format selector (ExoPlayer r1
 * VideoFormatSelectorUtil; the library is not served by any registry). It selects every format.
 */
public final class VideoFormatSelectorUtil {

    private VideoFormatSelectorUtil() {
    }

    public static int[] selectVideoFormatsForDefaultDisplay(Context context, List<?> formats,
            String[] allowedMimeTypes, boolean filterHdFormats) throws DecoderQueryException {
        // Keeps every index, where the library drops formats the device cannot play.
        int[] indexes = new int[formats.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
        return indexes;
    }
}
