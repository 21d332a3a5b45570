/*
 * Deletes a video through MediaDeleteTask. When the result arrives, it runs the base post-execute
 * step, toasts success or failure if the player is still alive, finishes the player on success and
 * always dismisses the dialog.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.task.MediaDeleteResult;
import com.obnebex.gopro.task.MediaDeleteTask;

/**
 * 视频删除任务
 * Video delete task.
 */
class VideoDeleteTask extends MediaDeleteTask {

    final VideoDeleteListener listener;
    final DialogInterface dialog;

    VideoDeleteTask(VideoDeleteListener listener, Context context, DialogInterface dialog) {
        super(context);
        this.listener = listener;
        this.dialog = dialog;
    }

    protected void handleDeleteResult(MediaDeleteResult deleteResult) {
        super.onPostExecute(deleteResult);

        if ((!listener.activity.isDestroyed())&&(!listener.activity.isFinishing())) {
            //删除都要有个提示
            if (deleteResult.deleted ==1) {
                // Success means exactly one item was deleted; a count of 0 falls to the failure
                // toast and the player stays open.
                Toast.makeText(listener.activity, R.string.delete_success_video, Toast.LENGTH_SHORT).show();
                listener.activity.finish();
            } else {
                Toast.makeText(listener.activity, R.string.delete_failed_video, Toast.LENGTH_SHORT).show();
            }
        }
        dialog.dismiss();
    }

    @Override
    protected void onPostExecute(MediaDeleteResult result) {
        handleDeleteResult(result);
    }
}
