/*
 * Handles the cancel button of the photo delete dialog: it records an analytics event under
 * category Editing and action Delete with the label "cancel", then cancels the dialog and leaves
 * the photo as it is.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.DialogInterface;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

/**
 * 取消照片删除对话的监听器
 */
class PhotoCancelListener implements DialogInterface.OnClickListener {
    final PhotoViewerActivity activity;

    PhotoCancelListener(PhotoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The "cancel" label pairs with the "confirm" label that PhotoDeleteListener sends under
        // the same category and action.
        EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Delete, "cancel");
        dialog.cancel();
    }
}
