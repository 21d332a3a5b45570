/*
 * Image load listener that puts the loaded bitmap into the PhotoViewer, switches the viewer to its
 * thumbnail, hides the activity's full-screen progress and fades the thumbnail view in. It holds
 * only the activity and viewer given at construction. Only load completion is handled here; other
 * callbacks keep the behaviour of ImageLoadListener.
 */
package com.obnebex.gopro.view.activities.browse;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.obnebex.gopro.view.adapter.ImageLoadListener;
import com.obnebex.gopro.view.views.PhotoViewer;

/**
 * A Thumbnail Load Listener.
 * 缩略图加载完成后，把bitmap设置给PhotoViewer并淡入显示。
 */
class PhotoViewerThumbnailListener extends ImageLoadListener {
    final PhotoViewerActivity activity;
    final PhotoViewer viewer;

    //两个参数，一个是PhotoViewerActivity，
    //一个是photoViewerView
    PhotoViewerThumbnailListener(PhotoViewerActivity activity, PhotoViewer viewer) {
        //调用父类构造函数
        super();
        this.activity = activity;
        this.viewer = viewer;
    }

    /**
     * Runs once the thumbnail has loaded: the bitmap is set and the loading state cleared before
     * the fade starts.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // 将获取到的bitmap设置给imageview，同时调用photoViewerView的enableThumbnail方法使thumbnail可以用
        viewer.getImage().setImageBitmap(loadedImage);
        // The bitmap goes to viewer.getImage(), while the fade below targets
        // viewer.getThumbnail(). Both views belong to the same viewer, which is enabled before the
        // fade starts.
        viewer.enableThumbnail();
        //把activity的满屏加载的移除
        activity.setProgressVisible(false);
        //属性动画，alpha图片上的透明度这个属性，值为两个值，从0-1
        ObjectAnimator imageFadeAnimation = ObjectAnimator.ofFloat(viewer.getThumbnail(), ImageView.ALPHA, 0f, 1f);
        // 500 ms fade; the animator starts from alpha 0, so the thumbnail always begins fully
        // transparent whatever its alpha was before.
        imageFadeAnimation.setDuration(500);//动画执行时间
        //开始动画
        imageFadeAnimation.start();
    }
}
