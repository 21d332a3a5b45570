/*
 * Advances the multishot preview by one frame per run and re-posts itself on the owning handler
 * after frameDelay until the last frame is reached, where it stops playback instead.
 */
package com.obnebex.gopro.view.activities.browse;

/**
 * Multishot Preview controls
 * 每次执行时播放进度前进一格。
 */
class PlaybackTick implements Runnable {
    final PlaybackHandler owner;

    PlaybackTick(PlaybackHandler handler) {
        owner = handler;
    }

    @Override
    public void run() {
        //首先判断状态，
        if (owner.playing) {
            // The activity is held weakly; if it has been collected, or the seek bar is already at
            // its maximum, nothing is re-posted and the chain ends.
            MultishotViewerActivity activity = owner.activityRef.get();
            //如果没有到最大值。
            if (activity != null && activity.seekBar.getProgress() < activity.seekBar.getMax()) {
                //那么播放的时间进度+1;
                activity.setFrame(activity.seekBar.getProgress() + 1);
                //如果是最后一个了
                if (activity.seekBar.getProgress() == activity.seekBar.getMax()) {
                    //停止播放
                    activity.stopPlayback();
                } else {
                    //否则就延时frameDelay的时间以后继续播放
                    owner.postDelayed(this, MultishotViewerActivity.frameDelay);
                }
            }
        }
    }
}
