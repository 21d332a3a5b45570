/*
 * Close-button handler for the WiFi access point dialog; it only dismisses.
 */
package com.obnebex.gopro.view.dialog;

import android.content.DialogInterface;

class WifiApCancelListener implements DialogInterface.OnClickListener {
    final WifiApDialog dialog;

    WifiApCancelListener(WifiApDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }
}
