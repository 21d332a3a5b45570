/*
 * Turns a tapped ChoicePicker entry into an integer option id, selects it on the picker's setting,
 * notifies any listener and closes the dialog.
 */
package com.obnebex.gopro.view.dialog;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {

	final ChoicePicker dialog;

	ChoiceClickListener(final ChoicePicker dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// A negative which (a button rather than a list row) or missing value labels skips the
		// selection, but the dialog still closes.
		if(which >= 0 && dialog.valueLabels != null) {
			String displayString = dialog.displayLabels[which].toString();
			// Maps the tapped label back to its position in valueLabels.
			int index = dialog.indexOfLabel(displayString);
			int value = Integer.parseInt(String.valueOf(dialog.valueLabels[index]));
			dialog.setting.selectOptionById(value);
			if(dialog.listener != null) {
				dialog.listener.onSettingChanged(dialog.setting);
			}
		}
		dialogInterface.dismiss();
	}

}
