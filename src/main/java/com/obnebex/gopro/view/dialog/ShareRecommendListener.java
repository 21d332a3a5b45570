/*
 * Handles OK on the star-rating dialog. It logs the star count as a timed Recommend action, and
 * for three or more stars opens a share chooser with fixed plain text before closing the dialog.
 */
package com.obnebex.gopro.view.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

class ShareRecommendListener implements DialogInterface.OnClickListener {

	final RatingDialog dialog;

	ShareRecommendListener(final RatingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// The float rating is cast to long, so 3.5 stars is logged as 3.
		EventTracker.getInstance().trackActionTimed(
				Category.Rating,
				Action.Recommend,
				(long) dialog.ratingBar.getRating());
		if (dialog.ratingBar.getRating() >= 3) {
			// Any exception while starting the share chooser is ignored, so the dismiss below
			// still runs.
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "Check out Action Cam Suite, the app your GoPro deserves. Get it for free: https://link.example/app\n\n" +
						"#gopro #android #app #examplevendor");
				dialog.startActivity(Intent.createChooser(intent, dialog.getString(R.string.title_dialog_recommend)));
			} catch (Exception ignored) {}
		}
		dialogInterface.dismiss();
	}
}
