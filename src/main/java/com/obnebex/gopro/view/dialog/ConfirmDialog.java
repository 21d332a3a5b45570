/*
 * Confirmation dialog configured by chained setters before it is shown. newInstance has to be
 * used, since it sets the context and builds the AlertDialog builder that every setter needs.
 * Button setters write straight into the builder, while title and message wait in fields until
 * onCreateDialog applies them, so they can be set in any order.
 */
package com.obnebex.gopro.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import at.fhooe.mc.gopro.free.R;

/**
 * Dialog allowing to ask user for yes/no confirmation
 */
public class ConfirmDialog extends DialogFragment {
    /**
     * Collects the buttons as they are set; onCreateDialog adds title and message and creates the
     * dialog from it.
     */
    private android.support.v7.app.AlertDialog.Builder dialogBuilder;
    private Context context;
    private String title;
    private String message;

    public static ConfirmDialog newInstance(Context context) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setContext(context);
        return dialog;
    }

    private void setContext(Context context) {
        this.context = context;
        this.dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.Theme_ObneBex_AlertDialogStyle);
    }

    public ConfirmDialog setTitleRes(int resId) {
        // Needs the context from newInstance to resolve the string.
        this.title = context.getString(resId);
        return this;
    }

    public ConfirmDialog setPositiveButtonRes(int resId, DialogInterface.OnClickListener listener) {
        dialogBuilder.setPositiveButton(resId, listener);
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }


    public ConfirmDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        dialogBuilder.setPositiveButton(text, listener);
        return this;
    }

    public ConfirmDialog setMessageRes(int resId) {
        this.message = context.getString(resId);
        return this;
    }

    public ConfirmDialog setNegativeButtonRes(int resId, DialogInterface.OnClickListener listener) {
        dialogBuilder.setNegativeButton(resId, listener);
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        dialogBuilder.setNegativeButton(text, listener);
        return this;
    }

    public ConfirmDialog setNeutralButtonRes(int resId, DialogInterface.OnClickListener listener) {
        dialogBuilder.setNeutralButton(resId, listener);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog created without newInstance gets a fresh builder from the activity here; it has
        // no buttons, and title and message are whatever the fields hold.
        if (getActivity() != null && dialogBuilder == null) setContext(getActivity());
        return dialogBuilder
                .setTitle(title)
                .setMessage(message).create();
    }
}
