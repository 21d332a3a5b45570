/*
 * Image loading listener for one download row that animates the holder's loading overlay and
 * loading drawable around a thumbnail load. Start fades the overlay from alpha 0 to 1 and spins
 * the drawable with the anim_loading animation. Complete, failed and cancelled each fade the
 * overlay from 1 back to 0. The adapter is used only for the context that loads the animation
 * resource.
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

/**
 * Fades the loading overlay in with a spinning drawable while a thumbnail loads. Any outcome fades
 * it out again.
 */
class DownloadThumbnailLoadListener implements ImageLoadingListener {

	final DownloadManagerAdapter adapter;
	
	final DownloadViewHolder holder;

	DownloadThumbnailLoadListener(DownloadManagerAdapter adapter,
			DownloadViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// The fade starts from an explicit 0, so the overlay always fades in from fully
		// transparent, even if an earlier load left it partly visible.
		ObjectAnimator.ofFloat(holder.loadingOverlay, View.ALPHA, 0, 1).start();
		Animation rotation = AnimationUtils.loadAnimation(adapter.getContext(),
				R.anim.anim_loading);
		// Repeats indefinitely; the spinner keeps turning until the overlay is faded out.
		rotation.setRepeatCount(Animation.INFINITE);
		holder.loadingDrawable.startAnimation(rotation);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The fade starts from an explicit 1 whatever the overlay's current alpha. A load that
		// ends midway through the fade-in therefore jumps to fully visible before fading out.
		ObjectAnimator.ofFloat(holder.loadingOverlay, View.ALPHA, 1, 0).start();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Failure fades the overlay out too, so it does not stay over the row.
		ObjectAnimator.ofFloat(holder.loadingOverlay, View.ALPHA, 1, 0).start();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		// A cancelled load fades the overlay out as well.
		ObjectAnimator.ofFloat(holder.loadingOverlay, View.ALPHA, 1, 0).start();
	}

	

}
