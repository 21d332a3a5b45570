/*
 * Loads EXIF metadata for a photo in the background through a newly created MediaGateway and
 * returns the same item it was given.
 */
package com.obnebex.gopro.task;

import android.os.AsyncTask;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.media.gateway.MediaGateway;
import com.obnebex.gopro.media.gateway.MediaGatewayFactory;
import com.obnebex.gopro.model.media.PhotoMediaItem;

import java.text.ParseException;

public class PhotoUpdateTask extends AsyncTask<PhotoMediaItem, Void, PhotoMediaItem> {

    private static final Logger LOG = Logger.create("PhotoUpdateTask");

    /**
     * Only the first item is used, and at least one is required. Loading is skipped when an EXIF
     * record already exists. Failures are logged and the item is still returned.
     */
    protected PhotoMediaItem loadExifData(PhotoMediaItem... params) {
        MediaGateway gateway = MediaGatewayFactory.create();
        if (params[0].getExifRecord() == null) {
            try {
                gateway.loadExif(params[0]);
            } catch (ParseException e) {
                LOG.logException(e);
            } catch (Exception e) {
                LOG.warn("Could not load photo meta data: " + e.getMessage());
            }
        }

        return params[0];
    }

    @Override
    @SuppressWarnings("unchecked")
    protected PhotoMediaItem doInBackground(PhotoMediaItem... params) {
        return loadExifData(params);
    }
}
