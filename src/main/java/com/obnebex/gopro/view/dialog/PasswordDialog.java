/*
 * Builds a themed password-entry dialog through chained setters. create stores the context and
 * starts an AlertDialog.Builder, and the setters either resolve strings or add buttons to that
 * builder. onCreateDialog then inflates the layout, applies the hint and title, and builds the
 * dialog. The typed text is read back with getInput.
 */
package com.obnebex.gopro.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

public class PasswordDialog extends DialogFragment {

	/**
	 * Created in init and filled by the button setters before onCreateDialog builds from it.
	 */
	private AlertDialog.Builder builder;
	private Context context;
	private EditText input;
	private String hint;
	private String title;

	public static PasswordDialog create(Context context) {
		PasswordDialog dialog = new PasswordDialog();
		dialog.init(context);
		return dialog;
	}

	private void init(Context context) {
		this.context = context;
		this.builder = new AlertDialog.Builder(context, R.style.Theme_ObneBex_AlertDialogStyle);
	}

	/**
	 * Resolves the string immediately through the stored context, so it must follow create.
	 */
	public PasswordDialog setTitle(int resourceTitle) {
		this.title = context.getString(resourceTitle);
		return this;
	}


	/**
	 * Goes straight onto the shared builder, so it has to be called before onCreateDialog calls
	 * create on it.
	 */
	public PasswordDialog setPositiveButton(int textId, DialogInterface.OnClickListener clickListener) {
		builder.setPositiveButton(textId, clickListener);
		return this;
	}

	/**
	 * input is assigned only in onCreateDialog, so this works only after the dialog has been
	 * created.
	 */
	public String getInput() {
		return input.getText().toString();
	}

	public PasswordDialog setHint(int resourceHint) {
		this.hint = context.getString(resourceHint);
		return this;
	}

	public PasswordDialog setNegativeButton(int textId, DialogInterface.OnClickListener clickListener) {
		builder.setNegativeButton(textId, clickListener);
		return this;
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
	}

	@Override
	public Dialog onCreateDialog(Bundle state) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_password, null, false);
		input = (EditText) dialogLayout.findViewById(R.id.etPin);
		input.setHint(hint);
		builder.setView(dialogLayout);

		// Older devices show the title inside the custom layout
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			TextView textView = (TextView) dialogLayout.findViewById(R.id.alertTitle);
			textView.setVisibility(View.VISIBLE);
			textView.setText(title);
		} else {
			builder.setTitle(title);
		}
		return builder.create();
	}

}
