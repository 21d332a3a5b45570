package com.obnebex.gopro.view.activities.browse;

import com.google.android.gms.ads.AdListener;

/**
 * Ad listener that finishes the activity
 *
 */
class AdCloseListener extends AdListener {

	final AbstractDetailViewActivity activity;

	AdCloseListener(AbstractDetailViewActivity activity) {
		this.activity = activity;
	}

	/**
	 * Finishes the activity when onAdClosed() is invoked, ending the back press that showed the ad.
	 */
	@Override
	public void onAdClosed() {
		activity.finish();
	}

}
