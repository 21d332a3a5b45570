/*
 * Close-button handler for the Exif dialog that only dismisses it.
 */
package com.obnebex.gopro.view.dialog;

import android.content.DialogInterface;

class ExifDialogCloseListener implements DialogInterface.OnClickListener {
    final ExifDialog dialog;

    ExifDialogCloseListener(ExifDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }
}
