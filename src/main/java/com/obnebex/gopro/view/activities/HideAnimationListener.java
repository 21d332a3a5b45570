/*
 * Animation listener that acts only when the animation ends. It then makes the activity's help
 * button INVISIBLE, which, unlike GONE, keeps the button's layout space.
 */
package com.obnebex.gopro.view.activities;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the help button once it has slid out.
 */
class HideAnimationListener implements Animation.AnimationListener {

	final DiscoverActivity activity;

	HideAnimationListener(DiscoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.helpButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
