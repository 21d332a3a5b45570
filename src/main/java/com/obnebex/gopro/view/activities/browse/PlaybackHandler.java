package com.obnebex.gopro.view.activities.browse;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Multishot Preview controls
 * 播放进度的handler
 */
class PlaybackHandler extends Handler {

    //弱引用  MultishotViewerActivity
    final WeakReference<MultishotViewerActivity> activityRef;
    //播放状态
    boolean playing;

    /**
     * The activity is held only weakly, so queued ticks that reference this handler do not keep it
     * from being collected.
     */
    public PlaybackHandler(MultishotViewerActivity activity) {
        activityRef = new WeakReference<MultishotViewerActivity>(activity);
    }

    /**
     * 延时+播放状态
     */
    public void start() {
        //准备播放的状态
        playing = true;
        //如果拖动条的进度已经为最大值，则表示播放完毕。
        if (activityRef.get().seekBar.getProgress() == activityRef.get().seekBar.getMax()) {
            //则重新设置时间轴的进度为0,从头播放。
            activityRef.get().setFrame(0);
        }
        //同时继续播，把播放进度的行为封装到PlaybackTick并放入到handler队列中，此时delayMills=frameDelay
        postDelayed(new PlaybackTick(this), MultishotViewerActivity.frameDelay);
    }

    /**
     * Clears the flag and drops a tick already queued, so a start() right after runs one chain.
     */
    public void stop() {
        playing = false;
        removeCallbacksAndMessages(null);
    }

}
