/*
 * Decides when to ask for a rating and provides the star-rating dialog itself. countAndPrompt
 * counts calls in shared preferences. On the fifteenth call it shows this star dialog, whose OK
 * button passes the stars to ShareRecommendListener. On the twentieth it calls promptIfNeeded,
 * which shows a like/dislike ConfirmDialog that leads to RateAppListener or EmailFeedbackListener.
 * Both static methods are synchronized on the class, so their preference reads and writes do not
 * interleave.
 */
package com.obnebex.gopro.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

public class RatingDialog extends DialogFragment {

	/**
	 * Set in onCreateDialog and read by ShareRecommendListener when OK is pressed.
	 */
	RatingBar ratingBar;

	public static RatingDialog create() {
		return new RatingDialog();
	}

	/**
	 * Does nothing once preference-user-rating is true. After showing the prompt, it stores the
	 * current version code under preference-rated-version, which countAndPrompt compares to stop
	 * resetting its counter.
	 */
	public static synchronized void promptIfNeeded(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		if (!preferences.getBoolean("preference-user-rating", false)) {

			ConfirmDialog dialog = ConfirmDialog.newInstance(activity);
			dialog.setMessage(activity.getString(R.string.message_dialog_rating))
					.setPositiveButton(activity.getString(R.string.button_dialog_like), new RateAppListener(activity))
					.setNegativeButton(activity.getString(R.string.button_dialog_dislike), new EmailFeedbackListener(activity))
					.setTitle(activity.getString(R.string.title_dialog_rating));
			dialog.show(activity.getFragmentManager(), "rate");

			try {
				int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
				PreferenceManager.getDefaultSharedPreferences(activity)
						.edit()
						.putInt("preference-rated-version", versionCode)
						.commit();
			} catch (PackageManager.NameNotFoundException ignored) {}
		}
	}

	public static synchronized boolean countAndPrompt(Activity activity) {

		boolean prompted;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		int counter = preferences.getInt("preference-rating-requests", 0);
		int versionCode = preferences.getInt("preference-rated-version", 0);

		// increment counter
		++counter;
		preferences.edit().putInt("preference-rating-requests", counter).commit();

		// check if current app version was already rated
		// only checks once the rating counter exceeds 20
		boolean ratingShown = false;
		// If the package lookup throws, the version match and the reset are both skipped and only
		// the 15 and 20 checks below run.
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// Matches only after promptIfNeeded has stored this version; the stored default is 0.
			if (packageInfo.versionCode == versionCode) {
				ratingShown = true;
			}

			// For a version not yet prompted, call 21 resets the counter to 0 and returns false,
			// so the prompts at 15 and 20 come back every 21 calls. Once the version matches, the
			// counter grows past 20 and those prompts stop until the version code changes.
			if (!ratingShown && counter > 20) {
				preferences.edit().putInt("preference-rating-requests", 0).commit();
				return false;
			}

		} catch (PackageManager.NameNotFoundException ignored) {}

		// count and prompt, once with a star based dialog for proper rating result
		if (counter == 15) {
			RatingDialog dialog = RatingDialog.create();
			EventTracker.getInstance().trackAction(Category.Rating, Action.Recommend);
			dialog.show(activity.getFragmentManager(), "rating");
			prompted = true;
		}

		// later shows the yes/no dialog, which leads to the Play Store
		else if (counter == 20) {
			promptIfNeeded(activity);
			prompted = true;
		} else {
			prompted = false;
		}

		return prompted;
	}

	@Override
	public Dialog onCreateDialog(Bundle state) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_ObneBex_AlertDialogStyle);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_satisfcation, null);
		ratingBar = (RatingBar) dialogLayout.findViewById(R.id.ratingBar);

		builder.setView(dialogLayout)
				.setPositiveButton(getString(R.string.button_dialog_ok), new ShareRecommendListener(this));

		return builder.create();
	}

}
