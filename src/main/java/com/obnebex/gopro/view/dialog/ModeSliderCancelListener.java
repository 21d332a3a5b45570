/*
 * Closes the ModeSliderDialog on cancel without touching its setting, so the slider position is
 * discarded.
 */
package com.obnebex.gopro.view.dialog;

import android.content.DialogInterface;

class ModeSliderCancelListener implements DialogInterface.OnClickListener {

	final ModeSliderDialog dialog;

	ModeSliderCancelListener(final ModeSliderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialog.dismiss();
	}

}
