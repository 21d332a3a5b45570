/*
 * Dialog key listener that turns a back press into the fragment's fade-out instead of an immediate
 * close.
 */
package com.obnebex.gopro.view.camera;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements android.content.DialogInterface.OnKeyListener {

    final AnimatedDialogFragment dialog;

    BackKeyListener(final AnimatedDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        boolean handled;
        // Only the first back press is consumed; once dismissing is set, later presses return
        // false and the dialog handles them normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !this.dialog.dismissing.get()) {
            this.dialog.fadeOut();
            handled = true;
        }
        else {
            handled = false;
        }
        return handled;
    }
}
