/*
 * Sets the gallery's overlayView to INVISIBLE when run, so the overlay keeps its layout space,
 * unlike GONE.
 */
package com.obnebex.gopro.view.activities.browse;

import android.view.View;

/**
 * Hides the overlay view of the gallery.
 *
 */
class HideViewRunnable implements Runnable {

	final LocalGalleryActivity activity;

	HideViewRunnable(LocalGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.overlayView.setVisibility(View.INVISIBLE);
	}

}
