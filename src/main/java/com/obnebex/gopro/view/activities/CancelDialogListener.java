/*
 * Click listener that dismisses the dialog it is attached to, for any button index, with no other
 * effect.
 */
package com.obnebex.gopro.view.activities;

import android.content.DialogInterface;

/**
 * Cancel button of the password dialog; closing the dialog is its only action.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {

	final DiscoverActivity activity;

	CancelDialogListener(DiscoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
