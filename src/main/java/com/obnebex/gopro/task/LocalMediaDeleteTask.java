/*
 * Deletes downloaded media files from local storage in the background and counts the outcome in a
 * DeleteTally. A single item is deleted by its file name. A multishot group is expanded through
 * OrmHelper.deleteMissingPhotos into its photos, each photo file is deleted, and then the group's
 * folder is removed.
 */
package com.obnebex.gopro.task;

import android.content.Context;
import android.os.AsyncTask;

import com.obnebex.common.log.Logger;
import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.recording.OrmHelper;

import java.util.List;

public class LocalMediaDeleteTask extends AsyncTask<CameraMediaItem, Void, DeleteTally> {

    private static final Logger LOG = Logger.create("LocalMediaDeleteTask");
    private final Context context;

    public LocalMediaDeleteTask(Context context) {
        this.context = context;
    }

    private void deleteItem(CameraMediaItem item, DeleteTally response) {
        // The file is addressed by storage location, the item's storage folder and its file name;
        // a false return counts as a failure.
        if (FileUtils.deleteFile(item.getStorageLocation(), DefaultMediaGateway.getStorageFolder(item), item.getFileName())) {
            response.deleted++;
        } else {
            response.failed++;
        }
    }

    protected DeleteTally deleteItems(CameraMediaItem... items) {
        DeleteTally response = new DeleteTally();
        for (CameraMediaItem item : items) {
            if (item.isMultiShot()) {
                // The returned photos are the files that get deleted and counted; the group item
                // itself adds nothing to the tally.
                List<PhotoMediaItem> photoItems = OrmHelper.deleteMissingPhotos(context, (MultishotMediaItem) item);
                LOG.info(String.format("Deleting group %1$s with %2$s items",
                        ((MultishotMediaItem) item).getGroupId(),
                        photoItems.size()));
                for (CameraMediaItem photoItem : photoItems) {
                    deleteItem(photoItem, response);
                }

                // Remove the directory itself
                FileUtils.deleteDirectory(item.getStorageLocation(), DefaultMediaGateway.getStorageFolder(item));
            } else {
                LOG.info(String.format("Deleting %1$s", item.getFileName()));
                deleteItem(item, response);
            }
        }
        // For example, a group of three photos where one delete fails gives deleted 2 and failed
        // 1; the result of removing the folder is not counted.
        return response;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected DeleteTally doInBackground(CameraMediaItem... items) {
        return deleteItems(items);
    }
}
