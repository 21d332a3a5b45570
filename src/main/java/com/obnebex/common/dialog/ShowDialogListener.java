package com.obnebex.common.dialog;

import android.content.DialogInterface;

/**
 * Click Listener used to display the dialog the helper creates for the given index
 */
class ShowDialogListener implements DialogInterface.OnClickListener {
    final DialogHelper host;
    final int index;

    ShowDialogListener(DialogHelper host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        // A new dialog is built from index on every click and shown; none is reused.
        host.createDialog(index).show();
    }

}
