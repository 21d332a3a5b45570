/*
 * Deletes a photo through MediaDeleteTask and reports the outcome. The result is routed from
 * onPostExecute into handleDeleteResult, which shows a success or failure toast, closes the viewer
 * on success and dismisses the confirm dialog.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.task.MediaDeleteResult;
import com.obnebex.gopro.task.MediaDeleteTask;

/**
 * 照片删除任务
 * 通过弹出吐司来表示执行的结果
 * Photo delete task.
 */
class PhotoDeleteTask extends MediaDeleteTask {

    final PhotoDeleteListener listener;
    final DialogInterface dialog;

    PhotoDeleteTask(PhotoDeleteListener listener, Context context, DialogInterface dialog) {
        super(context);
        this.listener = listener;
        this.dialog = dialog;
    }

    protected void handleDeleteResult(MediaDeleteResult deleteResult) {
        // The base class's own post-execute handling runs before any toast or finish here.
        super.onPostExecute(deleteResult);

        // Toasts and finish are skipped once the viewer is destroyed or finishing, but the dialog
        // below is still dismissed in every case.
        if ((!listener.activity.isDestroyed()) && (!listener.activity.isFinishing())) {
            //如果删除成功，弹出吐司，并且结束Activity。
            if (deleteResult.deleted == 1) {
                // Success means exactly one item was deleted; a count of 0, or any other count,
                // takes the failure branch and the viewer stays open.
                Toast.makeText(listener.activity, R.string.delete_success_photo, Toast.LENGTH_SHORT).show();
                listener.activity.finish();
            } else {
                //删除失败则弹出吐司
                Toast.makeText(listener.activity, R.string.delete_failed_photo, Toast.LENGTH_SHORT).show();
            }
        }
        //隐藏对话框
        dialog.dismiss();
    }

    @Override
    protected void onPostExecute(MediaDeleteResult result) {
        handleDeleteResult(result);
    }
}
