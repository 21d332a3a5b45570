/*
 * Animates a row's loading overlay from image loader callbacks. When a thumbnail load starts, it
 * fades the overlay in and spins the loading drawable. When the load completes, fails or is
 * cancelled, it fades the overlay out. Each listener holds the holder of the row it was created
 * for.
 */
package com.obnebex.gopro.view.adapter;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import at.fhooe.mc.gopro.free.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ThumbnailLoadListener implements ImageLoadingListener {
    final CameraBrowseAdapter adapter;
    final MediaItemViewHolder holder;

    ThumbnailLoadListener(CameraBrowseAdapter adapter, MediaItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    // Loading started: fade in the overlay and spin the loading drawable.
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Uses the default ObjectAnimator duration, and the fade starts from fully transparent
        // even if the overlay was already showing.
        ObjectAnimator.ofFloat(holder.loadingOverlay, View.ALPHA, 0.0f, 1.0f).start();
        Animation animation = AnimationUtils.loadAnimation(adapter.getContext(), R.anim.anim_loading);
        // Set in code, so the spin repeats forever whatever the animation resource sets.
        animation.setRepeatCount(Animation.INFINITE);
        holder.loadingDrawable.startAnimation(animation);
    }

    // Loading complete: fade out the overlay.
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Fades from fully opaque, so a load that ends mid-fade-in makes the overlay jump to full
        // opacity first.
        ObjectAnimator.ofFloat(holder.loadingOverlay, View.ALPHA, 1.0f, 0.0f).start();
    }

    // Loading failed: fade out the overlay.
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        ObjectAnimator.ofFloat(holder.loadingOverlay, View.ALPHA, 1.0f, 0.0f).start();
    }

    // Loading cancelled: fade out the overlay.
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        ObjectAnimator.ofFloat(holder.loadingOverlay, View.ALPHA, 1.0f, 0.0f).start();
    }
}
