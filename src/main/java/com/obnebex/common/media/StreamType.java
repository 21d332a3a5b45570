package com.obnebex.common.media;

public enum StreamType {
    /**
     * Default video stream type.
     */
    DEFAULT_VIDEO(4113),
    /**
     * Default audio stream type.
     */
    DEFAULT_AUDIO(4352),
    /**
     * Default telemetry stream type.
     */
    DEFAULT_TELEMETRY(512);
    /**
     * Stream type code value.
     */
    int code;

    /**
     * Each constant keeps a fixed integer code; getCode returns it unchanged.
     */
    StreamType(int code) {
        this.code = code;
    }

    /**
     * Returns code of this stream typ.
     *
     * @return code of this stream type.
     */
    public int getCode() {
        return code;
    }
}
