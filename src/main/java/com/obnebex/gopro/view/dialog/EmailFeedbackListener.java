/*
 * Opens a chooser for writing a feedback email, using an ACTION_SENDTO intent with a mailto URI
 * whose address and subject are URI-encoded, so only apps that handle mailto are offered.
 */
package com.obnebex.gopro.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class EmailFeedbackListener implements DialogInterface.OnClickListener {

	final Activity activity;

	EmailFeedbackListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:" + Uri.encode("support@vendor.example") + "?subject=" + Uri.encode("GoPro Cam Suite Feedback")));
		activity.startActivity(Intent.createChooser(emailIntent, "Send Email"));
	}

}
