/*
 * Receives image-loader callbacks for one thumbnail bind. It fades the holder's loading overlay in
 * when loading starts and out again on completion, failure or cancellation, so all three end
 * states look the same.
 */
package com.obnebex.gopro.view.adapter;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import at.fhooe.mc.gopro.free.R;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Shows the loading overlay of a thumbnail while its image is being loaded.
 */
class ThumbnailImageListener extends ImageLoadListener {

    final ThumbnailViewHolder holder;

    final MultishotThumbnailAdapter adapter;

    ThumbnailImageListener(MultishotThumbnailAdapter adapter, ThumbnailViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // The animation resource is loaded from the adapter's context each time a load starts.
        Animation rotation = AnimationUtils.loadAnimation(adapter.context, R.anim.anim_loading);
        // The animation repeats without limit, so the spinner keeps turning however long the load
        // takes; the overlay fade-out hides it.
        rotation.setRepeatCount(Animation.INFINITE);
        holder.loadingDrawable.startAnimation(rotation);

        ObjectAnimator.ofFloat(holder.loadingOverlay, View.ALPHA, 0f, 1f).start();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        ObjectAnimator.ofFloat(holder.loadingOverlay, View.ALPHA, 1f, 0f).start();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        ObjectAnimator.ofFloat(holder.loadingOverlay, View.ALPHA, 1f, 0f).start();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        ObjectAnimator.ofFloat(holder.loadingOverlay, View.ALPHA, 1f, 0f).start();
    }
}
