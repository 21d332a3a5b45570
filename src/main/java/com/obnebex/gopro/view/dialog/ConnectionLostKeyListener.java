/*
 * Makes the back key act as the connection-lost dialog's cancel button by calling its click
 * handler with that button; back is consumed, other keys pass through.
 */
package com.obnebex.gopro.view.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ConnectionLostKeyListener implements DialogInterface.OnKeyListener {
    final ConnectionLostDialog owner;

    ConnectionLostKeyListener(ConnectionLostDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            owner.onClick(owner.cancelButton);
            return true;
        }

        return false;
    }
}
