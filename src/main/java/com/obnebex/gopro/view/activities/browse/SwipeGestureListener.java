/*
 * Turns horizontal swipes in the detail view into item navigation: a right swipe shows the
 * previous item, a left swipe the next.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.Context;

/**
 * Handles the swipe events in the detail view
 *
 */
class SwipeGestureListener extends com.obnebex.common.view.gesture.SwipeTouchListener {

	final AbstractDetailViewActivity activity;

	SwipeGestureListener(AbstractDetailViewActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSwipeRight() {
		// Ignored in full view mode and when the layout has no view switcher, whose slide
		// animations navigation uses.
		if (activity.viewSwitcher != null && activity.uiMode == 0) {
			activity.showPreviousItem();
		}
	}

	@Override
	public void onSwipeLeft() {
		if (activity.viewSwitcher != null && activity.uiMode == 0) {
			activity.showNextItem();
		}
	}

}
