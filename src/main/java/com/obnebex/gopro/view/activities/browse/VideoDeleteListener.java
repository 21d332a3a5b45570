/*
 * Handles the confirm button of the video delete dialog. It logs a "confirm" event, then starts a
 * VideoDeleteTask for the player's media item. The dialog is handed over so that the task
 * dismisses it when the result comes back.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.DialogInterface;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

/**
 * Video delete dialog.
 */
class VideoDeleteListener implements DialogInterface.OnClickListener {
    final VideoPlayerActivity activity;

    VideoDeleteListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Delete, "confirm");
        //开启一个删除任务
        new VideoDeleteTask(this, activity, dialog).execute(activity.mediaItem);
    }
}
