package com.obnebex.gopro.view.activities.browse;

import com.obnebex.gopro.view.views.VideoPlayerView;

/**
 * 开启进度的监听
 * 利用页面的handler
 * Updates the progress every 100ms.
 */
class VideoProgressUpdater implements Runnable {
    final VideoPlayerActivity activity;

    VideoProgressUpdater(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Re-posts itself every 100 ms on the static handler; once the activity is
        // finishing, the run does nothing and the chain ends. The current view must be a
        // VideoPlayerView.
        if (!activity.isFinishing()) {
            //滚动显示的view的进度
            ((VideoPlayerView) activity.getViewSwitcher().getCurrentView()).setProgress(activity.getCurrentPosition());
            //延时100ms后再执行。保持这个进度滚动
            VideoPlayerActivity.handler.postDelayed(this, 100);
        }
    }
}
