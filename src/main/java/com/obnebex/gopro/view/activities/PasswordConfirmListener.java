/*
 * Dialog click listener that keeps the PasswordDialog, so it can read the typed text when the
 * button is pressed and hand it to connectWithPassword.
 */
package com.obnebex.gopro.view.activities;

import android.content.DialogInterface;

import com.obnebex.gopro.view.dialog.PasswordDialog;

/**
 * Positive button of the password dialog: passes the typed password on to the Wi-Fi service.
 */
class PasswordConfirmListener implements DialogInterface.OnClickListener {

	final DiscoverActivity activity;
	final PasswordDialog dialog;

	PasswordConfirmListener(DiscoverActivity activity, PasswordDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Uses the stored PasswordDialog rather than the DialogInterface argument, because only
		// PasswordDialog offers getInput.
		activity.connectWithPassword(this.dialog.getInput());
	}
}
