/*
 * Fetches the current media list from a newly created MediaGateway in the background. An
 * IOException from refresh is logged and replaced by an empty MediaSet, so that failure never
 * gives a null result.
 */
package com.obnebex.gopro.task;

import android.os.AsyncTask;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.media.gateway.MediaGateway;
import com.obnebex.gopro.media.gateway.MediaGatewayFactory;
import com.obnebex.gopro.media.gateway.MediaSet;

import java.io.IOException;

public class MediaListFetcherTask extends AsyncTask<Void, Void, MediaSet> {

    private static final Logger LOG = Logger.create("MediaListFetcherTask");

    protected MediaSet fetchMediaList(Void... params) {
        MediaSet mediaSet;
        // A new gateway is created for every fetch.
        MediaGateway gateway = MediaGatewayFactory.create();

        try {
            mediaSet = gateway.refresh();
        } catch (IOException e) {
            LOG.logException(e);
            mediaSet = new MediaSet();
        }

        return mediaSet;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected MediaSet doInBackground(Void... params) {
        return fetchMediaList(params);
    }

}
