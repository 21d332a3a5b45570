/*
 * Deletes media from the connected camera in the background and counts each outcome in a
 * MediaDeleteResult. Each item goes to DefaultMediaGateway.deleteFromCamera along with the
 * CameraController instance. A multishot group is first expanded by MediaItemFactory.getPhotos,
 * and only its photos are sent, never the group item.
 */
package com.obnebex.gopro.task;

import android.content.Context;
import android.os.AsyncTask;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.media.gateway.MediaItemFactory;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;

import java.util.List;

public class MediaDeleteTask extends AsyncTask<CameraMediaItem, Void, MediaDeleteResult> {

    private static final Logger LOG = Logger.create("MediaDeleteTask");
    private final Context context;

    public MediaDeleteTask(Context context) {
        this.context = context;
    }

    /**
     * An item counts as deleted when deleteFromCamera returns true for it, and as failed otherwise.
     */
    private void deleteItem(CameraMediaItem item, MediaDeleteResult response) {
        if (DefaultMediaGateway.deleteFromCamera(CameraController.getInstance(), item)) {
            response.deleted++;
        } else {
            response.failed++;
        }
    }

    /**
     * Counts are per photo, not per item passed in. For example, one video plus a five-photo group
     * that all succeed gives deleted 6 and failed 0, and an empty array gives zero for both.
     */
    protected MediaDeleteResult deleteItems(CameraMediaItem... items) {
        MediaDeleteResult response = new MediaDeleteResult();
        for (CameraMediaItem item : items) {
            if (item.isMultiShot()) {
                List<PhotoMediaItem> photoItems = MediaItemFactory.getPhotos((MultishotMediaItem) item);
                LOG.info(String.format("Deleting group %1$s with %2$s items",
                        ((MultishotMediaItem) item).getGroupId(),
                        photoItems.size()));

                // Each photo is deleted and counted on its own, so a partly deleted group shows up
                // as both deleted and failed counts.
                for (CameraMediaItem photoItem : photoItems) {
                    deleteItem(photoItem, response);
                }
            } else {
                LOG.info(String.format("Deleting %1$s", item.getFileName()));
                deleteItem(item, response);
            }
        }
        return response;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected MediaDeleteResult doInBackground(CameraMediaItem... items) {
        return deleteItems(items);
    }
}
