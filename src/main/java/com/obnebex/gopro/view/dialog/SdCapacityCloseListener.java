/*
 * Dismisses the SD capacity dialog when its close button is pressed, without changing any state.
 */
package com.obnebex.gopro.view.dialog;

import android.content.DialogInterface;

class SdCapacityCloseListener implements DialogInterface.OnClickListener {

	final SdCapacityDialog dialog;

	SdCapacityCloseListener(final SdCapacityDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialog.dismiss();
	}

}
