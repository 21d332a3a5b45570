package com.obnebex.common.dialog;

import android.content.DialogInterface;

/**
 * Click listener that notifies the dialog helper when its button is pressed
 *
 */
class DismissListener implements DialogInterface.OnClickListener {
    final DialogHelper host;

    DismissListener(DialogHelper host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        // Every button this listener is attached to ends up here, and which one was pressed is
        // ignored.
        host.handleDismiss();
    }
}
