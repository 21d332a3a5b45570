/*
 * Shows the SD-card figures of a RecordingTimes as a list in a themed AlertDialog with one close
 * button. create stores the RecordingTimes in the fragment arguments as a Serializable, and
 * onCreateDialog reads it back and hands it to SdCapacityAdapter.
 */
package com.obnebex.gopro.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.RecordingTimes;

public class SdCapacityDialog extends DialogFragment {

	public static SdCapacityDialog create(RecordingTimes sdStats) {
		Bundle args = new Bundle();
		// Kept in the arguments rather than in a field, so a fragment the system recreates still
		// finds the card data under the same key.
		args.putSerializable("arg-sd-item", sdStats);
		SdCapacityDialog dialog = new SdCapacityDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
	}

	@Override
	public Dialog onCreateDialog(Bundle state) {
		RecordingTimes card = (RecordingTimes) getArguments().getSerializable("arg-sd-item");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_ObneBex_AlertDialogStyle);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_sd_capacity, null);

		ListView listView = (ListView) dialogLayout.findViewById(R.id.dialog_sd_list);
		SdCapacityAdapter adapter = new SdCapacityAdapter(this, getActivity(), card);

		listView.setAdapter(adapter);

		builder.setView(dialogLayout)
				.setPositiveButton(R.string.button_dialog_close, new SdCapacityCloseListener(this));

		return builder.create();
	}

}
