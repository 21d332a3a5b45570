/*
 * Keeps the video surface in step with the player. A newly created surface is attached to the
 * activity's media player, a changed one gets its size and format set again, and destruction is
 * ignored.
 */
package com.obnebex.gopro.view.activities.browse;

import android.view.SurfaceHolder;

/**
 * 视频界面设置监听器
 * 如果surface界面改变了，那么需要设置窗体尺寸
 * 一旦建立了surface，就需要把它设置给mediaplayer
 * A surface callback, to handle transitions between surfaces.
 */
class VideoSurfaceCallback implements SurfaceHolder.Callback {

    final VideoPlayerActivity activity;

    VideoSurfaceCallback(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        holder.setFixedSize(width, height);
        holder.setFormat(format);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // mediaPlayer must already exist when the surface is created, or this call has nothing to
        // attach to.
        activity.mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
