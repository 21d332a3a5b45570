/*
 * Runs a photo update task for PhotoViewerActivity and, when it finishes, turns on the activity's
 * details if the activity is still alive. The onPostExecute override hands the result to
 * handleLoadResult, which runs the parent's post-execute step first and then checks the activity's
 * state.
 */
package com.obnebex.gopro.view.activities.browse;

import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.task.PhotoUpdateTask;

/**
 * 照片加载任务
 * 加载完成后通知PhotoViewerActivity。
 */
class PhotoViewerLoadTask extends PhotoUpdateTask {
    //外部类的this
    final PhotoViewerActivity activity;
    //构造函数
    PhotoViewerLoadTask(PhotoViewerActivity activity) {
        super();
        this.activity = activity;
    }
    //参数是照片的实体类
    protected void handleLoadResult(PhotoMediaItem photo) {
        // Calls the parent's onPostExecute directly; the override below would otherwise loop back
        // into this method.
        super.onPostExecute(photo);
        // A result arriving after the activity is finishing or destroyed is dropped and the flag
        // stays unset.
        if ((!activity.isDestroyed()) && (!activity.isFinishing())) {
            //标记照片加载完成。
            activity.setDetailsEnabled(true);
        }
    }

    @Override
    protected void onPostExecute(PhotoMediaItem result) {
        handleLoadResult(result);
    }
}
