/*
 * Animation listener that acts only when the animation ends, setting the activity's search image
 * VISIBLE so it keeps showing after the animation finishes.
 */
package com.obnebex.gopro.view.activities;

import android.view.View;
import android.view.animation.Animation;

/**
 * Leaves the search image shown once it has faded in.
 */
class ShowAnimationListener implements Animation.AnimationListener {

	final DiscoverActivity activity;

	ShowAnimationListener(DiscoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.searchImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
