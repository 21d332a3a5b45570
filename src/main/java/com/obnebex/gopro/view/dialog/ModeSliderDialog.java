/*
 * Lets the user pick one of a DynamicSetting's available options with a SeekBar whose positions
 * map one to one onto the option list. onCreateDialog loads the options and places the slider on
 * the selected one, and onProgressChanged keeps the value label in step with the slider.
 * ModeSliderOkListener later reads the slider position back into the setting and notifies the
 * listener, while ModeSliderCancelListener only dismisses. The options, slider, setting and
 * listener fields are package-visible so those listeners can reach them.
 */
package com.obnebex.gopro.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.settings.DynamicSetting;
import com.obnebex.gopro.model.settings.SettingOption;
import com.obnebex.gopro.view.selection.SettingsListener;

import java.util.List;

public class ModeSliderDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

	SettingsListener listener;
	private Context context;
	List<SettingOption> options;
	DynamicSetting setting;
	SeekBar slider;
	private TextView valueText;

	/**
	 * Fields are set here, not in fragment arguments, so only an instance built by create has
	 * them; one that the system recreates closes in onCreate.
	 */
	public static ModeSliderDialog create(Context context,
	                                      SettingsListener listener,
	                                      DynamicSetting setting) {
		ModeSliderDialog dialog = new ModeSliderDialog();
		dialog.init(context, listener, setting);
		return dialog;
	}

	private void init(Context context, SettingsListener listener, DynamicSetting setting) {
		this.context = context;
		this.setting = setting;
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// Recreated by the system (e.g. after a configuration change) without create's fields.
		if (setting == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle state) {
		// The builder uses the context passed to create rather than getActivity, so this depends
		// on an instance built by create.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_ObneBex_AlertDialogStyle);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_mode_settings_slider, null, false);

		final TextView titleLabel = (TextView) dialogLayout.findViewById(R.id.alertTitle);
		titleLabel.setText(setting.getTitle());
		options = setting.getAvailableOptions();
		slider = (SeekBar) dialogLayout.findViewById(R.id.sbModeSlider);
		valueText = (TextView) dialogLayout.findViewById(R.id.tvSliderValue);

		// Attached before setProgress, so a progress change caused by the initial placement also
		// updates the value label.
		slider.setOnSeekBarChangeListener(this);
		// Max is size minus one so every progress value indexes the list directly; with three
		// options the slider runs from 0 to 2.
		slider.setMax(options.size() - 1);
		int selectedIdx = options.indexOf(setting.getSelectedOption());
		slider.setProgress(selectedIdx);

		builder.setView(dialogLayout)
				.setPositiveButton(R.string.button_dialog_ok, new ModeSliderOkListener(this))
				.setNegativeButton(R.string.button_dialog_cancel, new ModeSliderCancelListener(this));

		return builder.create();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is bounded by the setMax call in onCreateDialog, so it is used directly as a
		// list index.
		SettingOption option = options.get(progress);
		valueText.setText(option.getDisplayName());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
