/*
 * Handles the cancel button of the video delete dialog by logging a "cancel" event under Editing
 * and Delete and cancelling the dialog, leaving the video untouched.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.DialogInterface;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

/**
 * 删除弹窗中，取消按钮所代表的监听器
 * Video delete dialog.
 */
class VideoCancelListener implements DialogInterface.OnClickListener {
    final VideoPlayerActivity activity;

    VideoCancelListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This uses the same label as the photo dialog, so cancels for both media types report
        // under one event.
        EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Delete, "cancel");
        dialog.cancel();
    }
}
