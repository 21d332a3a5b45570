/*
 * Handles the confirm button of the photo delete dialog. It logs a "confirm" event, then starts a
 * PhotoDeleteTask for the viewer's media item. The dialog is handed to the task so that it can be
 * dismissed once the delete result arrives.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.DialogInterface;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

/**
 * 确认照片删除按钮的监听器
 * Photo delete dialog.
 */
class PhotoDeleteListener implements DialogInterface.OnClickListener {
    final PhotoViewerActivity activity;

    PhotoDeleteListener(PhotoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Delete, "confirm");
        new PhotoDeleteTask(this, activity, dialog).execute(activity.mediaItem);
    }
}
