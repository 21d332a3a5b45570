/*
 * Commits the ModeSliderDialog choice: the slider position indexes the dialog's options, that
 * option's value is selected on the setting, the listener is notified and the dialog closes.
 */
package com.obnebex.gopro.view.dialog;

import android.content.DialogInterface;

import com.obnebex.gopro.model.settings.SettingOption;

class ModeSliderOkListener implements DialogInterface.OnClickListener {

	final ModeSliderDialog dialog;

	ModeSliderOkListener(final ModeSliderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		SettingOption option = dialog.options.get(dialog.slider.getProgress());
		dialog.setting.selectOptionById(option.getValue());
		dialog.listener.onSettingChanged(dialog.setting);
		dialog.dismiss();
	}

}
