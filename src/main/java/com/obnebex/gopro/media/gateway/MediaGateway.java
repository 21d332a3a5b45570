/*
 * Abstract base for camera media access. Each instance creates its own video metadata and EXIF
 * parsers for subclasses to use. current is static, so one media set is shared by every instance
 * and read through getCurrent; it stays null until a subclass assigns it, as
 * DefaultMediaGateway.refresh does.
 */
package com.obnebex.gopro.media.gateway;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;

import java.io.IOException;
import java.text.ParseException;

/**
 * A DAO for loading and updating media elements from the camera.
 */
public abstract class MediaGateway {
    private static final Logger LOG = Logger.create(MediaGateway.class.getSimpleName());

    protected VideoMetadataParser videoMetadataReader;

    protected ExifParser exifReader;

    protected static MediaSet current;

    public MediaGateway() {
        this.videoMetadataReader = new VideoMetadataParser();
        this.exifReader = new ExifParser();
    }

    public static MediaSet getCurrent() {
        return current;
    }

    public abstract void loadVideoMetadata(CameraController camera, VideoMediaItem result) throws IOException;

    public abstract void loadExif(PhotoMediaItem result) throws IOException, ParseException;

    public abstract MediaSet refresh() throws IOException;
}
