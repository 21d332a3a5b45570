/*
 * Handles the positive answer of the rating prompt. It records a Rate action, saves the
 * preference-user-rating flag that stops promptIfNeeded from asking again, opens the app's store
 * page through a market URI and dismisses the dialog.
 */
package com.obnebex.gopro.view.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

final class RateAppListener implements DialogInterface.OnClickListener {

	final Activity activity;

	RateAppListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		EventTracker.getInstance().trackAction(Category.Rating, Action.Rate);
		PreferenceManager.getDefaultSharedPreferences(activity)
				.edit()
				.putBoolean("preference-user-rating", true)
				.commit();
		Uri uri = Uri.parse("market://details?id=at.fhooe.mc.gopro.free");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// If no app handles the market URI, the exception is ignored; the flag above is already
		// saved and the dialog still closes.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ignored) {}
		dialogInterface.dismiss();
	}

}
