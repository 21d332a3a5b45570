/*
 * Image-load callback for a multishot preview view. When the bitmap arrives, it is set into the
 * view's image and switching is enabled. The activity's progress bar is then hidden and the view's
 * thumbnail fades in over 500 ms.
 */
package com.obnebex.gopro.view.activities.browse;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;

import com.obnebex.gopro.view.adapter.ImageLoadListener;
import com.obnebex.gopro.view.views.MultishotView;

class PreviewLoadListener extends ImageLoadListener {

    final MultishotViewerActivity activity;
    final MultishotView previewView;

    PreviewLoadListener(MultishotViewerActivity activity, MultishotView previewView) {
        this.activity = activity;
        this.previewView = previewView;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
            Bitmap loadedImage) {
        previewView.getImage().setImageBitmap(loadedImage);
        previewView.enableSwitch();
        activity.setProgressVisible(false);
        // Starting at alpha 0 makes the thumbnail transparent at once, then it fades to fully
        // opaque.
        ObjectAnimator animator = ObjectAnimator.ofFloat(previewView.getThumbnail(), View.ALPHA, 0, 1f);
        animator.setDuration(500);
        animator.start();
    }

}
