/*
 * Walks the regular codec list for any decoder whose supported types include video/avc, ignoring
 * case, and skips encoders. Constructing MediaCodecList with REGULAR_CODECS needs API 21, so
 * callers on older devices must not reach this.
 */
package com.obnebex.common.media;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Decoder checks for the live preview.
 */
public final class CodecSupport {

    private CodecSupport() {
    }

    /**
     * True if the device has an H.264 (video/avc) decoder.
     */
    public static boolean isAvcCodecSupported(Context context) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
