/*
 * Fills in metadata for a single video on a background thread. It loads the metadata through a
 * gateway from the factory only when the video's duration is still zero, then hands back the same
 * item.
 */
package com.obnebex.gopro.task;

import android.os.AsyncTask;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.media.gateway.MediaGateway;
import com.obnebex.gopro.media.gateway.MediaGatewayFactory;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.media.VideoMediaItem;

import java.io.IOException;

/**
 * This task implements methods to update metadata of a video asynchronously
 *
 */
public class VideoUpdateTask extends AsyncTask<VideoMediaItem, Integer, VideoMediaItem> {

    private static final Logger log = Logger.create("VideoUpdateTask");

    @Override
    protected VideoMediaItem doInBackground(VideoMediaItem... updateVideos) {
        MediaGateway mediaGateway = MediaGatewayFactory.create();
        // A zero duration is taken to mean the metadata is not loaded yet. Only the first argument
        // is handled, and a failed load is logged while the item is still returned.
        if(updateVideos[0].getVideoDuration() == 0) {
            try {
                mediaGateway.loadVideoMetadata(CameraController.getInstance(), updateVideos[0]);
            } catch (IOException e) {
                log.warn("Could not update video metadata: " + e.getMessage());
            }
        }
        return updateVideos[0];
    }
}
