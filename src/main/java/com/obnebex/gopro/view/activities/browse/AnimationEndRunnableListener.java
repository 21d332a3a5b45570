/*
 * Animator listener that runs its stored Runnable when an animation ends; it is built with a
 * LocalGalleryActivity and the action to run.
 */
package com.obnebex.gopro.view.activities.browse;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndRunnableListener extends AnimatorListenerAdapter {

	final LocalGalleryActivity galleryActivity;
	final Runnable endAction;

	AnimationEndRunnableListener(LocalGalleryActivity galleryActivity, Runnable endAction) {
		this.galleryActivity = galleryActivity;
		this.endAction = endAction;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Animator also calls onAnimationEnd after a cancel, so the action runs on cancellation
		// too.
		endAction.run();
	}
}
