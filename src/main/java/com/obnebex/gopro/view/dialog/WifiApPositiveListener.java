/*
 * OK-button handler that passes the SSID, password and button to the callback, and only when
 * validation passes again.
 */
package com.obnebex.gopro.view.dialog;

import android.content.DialogInterface;

class WifiApPositiveListener implements DialogInterface.OnClickListener {
    final WifiApDialog dialog;

    WifiApPositiveListener(WifiApDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (dialog.validateInput()) {
            dialog.listener.onConfirm(dialog.getSsid(), dialog.getPassword(), which);
        }
    }
}
