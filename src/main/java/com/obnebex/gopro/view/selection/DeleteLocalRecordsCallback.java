/*
 * Transaction callback that walks the task's items in order and deletes their stored records. It
 * reaches the context and the deletion callback through the task's action mode listener.
 */
package com.obnebex.gopro.view.selection;

import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.recording.OrmHelper;

/**
 * Deletes the records of the items from a DeleteLocalTask and notifies the callback.
 */
class DeleteLocalRecordsCallback implements com.orm.SugarTransactionHelper.Callback {

    final DeleteLocalTask task;

    DeleteLocalRecordsCallback  (DeleteLocalTask task) {
        this.task = task;
    }

    @Override
    public void manipulateInTransaction() {
        // This loop runs inside the transaction that the helper opens for manipulateInTransaction,
        // so every delete below belongs to that one transaction.
        for (CameraMediaItem item : this.task.items) {
            // For a multishot item, each photo returned by OrmHelper.deleteMissingPhotos is
            // deleted before the item itself.
            if (item.isMultiShot()) {
                for (CameraMediaItem photo : OrmHelper.deleteMissingPhotos(this.task.deleteActionModeListener.context, (MultishotMediaItem) item)) {
                    photo.delete();
                }
            }
            item.delete();
            // onItemsDeleted fires once per item, not once per batch.
            if (this.task.deleteActionModeListener.callback != null) {
                this.task.deleteActionModeListener.callback.onItemsDeleted();
            }
        }
    }
}
