/*
 * OK-button listener for the Wi-Fi password dialog: reads the typed text from the PasswordDialog
 * it was built with and passes it to connectWithPassword, which forwards it to the bound
 * WifiConnectionService.
 */
package com.obnebex.gopro.view.activities;

import android.content.DialogInterface;

import com.obnebex.gopro.view.dialog.PasswordDialog;

/**
 * Positive button of the password dialog: passes the typed input to activity.connectWithPassword.
 */
class WifiPasswordClickListener implements DialogInterface.OnClickListener {

	final PasswordDialog dialog;
	final TroubleShootingActivity activity;

	WifiPasswordClickListener(TroubleShootingActivity activity, PasswordDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// this.dialog is the PasswordDialog; the parameter of the same name is only the
		// framework's DialogInterface handle.
		String password = this.dialog.getInput();
		activity.connectWithPassword(password);
	}
}
