/*
 * Shows an EditTextPreference in a themed appcompat AlertDialog whose positive button closes it
 * only when isValid accepts the text. showDialog builds and shows the dialog, then swaps in
 * PositiveButtonClickListener, which checks the Validator set through setValidator; with no
 * validator every text passes. The preference itself stays the dismiss listener, so closing goes
 * through its normal dialog-closed handling.
 */
package com.obnebex.gopro.view.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import at.fhooe.mc.gopro.free.R;

public class ValidatedEditTextPreference extends EditTextPreference {

    private Validator validator;
    private AlertDialog dialog;

    public ValidatedEditTextPreference(Context context) {
        super(context);
    }

    final boolean isValid() {
        return validator == null ? true : validator.validate(this, getEditText());
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    protected void showDialog(Bundle state) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_ObneBex_AlertDialogStyle)
                .setTitle(getDialogTitle())
                .setIcon(getDialogIcon())
                .setPositiveButton(getPositiveButtonText(), this)
                .setNegativeButton(getNegativeButtonText(), this);

        View contentView = null;

        // With a layout, onBindDialogView fills the inflated view before it becomes the dialog
        // content; otherwise only the message is shown.
        if (getDialogLayoutResource() != 0) {
            contentView = LayoutInflater.from(builder.getContext()).inflate(getDialogLayoutResource(), null);
            onBindDialogView(contentView);
            builder.setView(contentView);
        } else {
            builder.setMessage(getDialogMessage());
        }

        dialog = builder.create();

        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }

        dialog.setOnDismissListener(this);
        dialog.show();

        /* color the title divider on older platforms */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // getIdentifier returns 0 when the platform has no such id, and then the divider is
            // left alone.
            int titleDividerId = getContext().getResources().getIdentifier("titleDivider", "id", "android");

            if (titleDividerId != 0) {
                View titleDivider = getDialog().getWindow().getDecorView().findViewById(titleDividerId);

                if (titleDivider != null) {
                    titleDivider.setBackgroundColor(getContext().getResources().getColor(R.color.material_accent));
                }
            }
        }

        // This must come after show, since AlertDialog creates its buttons only then; the new
        // listener stops the button from closing the dialog by itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PositiveButtonClickListener(this));
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }
}
