/*
 * Handles the cancel button of the LRV dialog: it tracks a "keep" action and cancels the dialog,
 * leaving the setting and the adapter unchanged.
 */
package com.obnebex.gopro.view.camera;

import android.content.DialogInterface;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

class KeepLrvListener implements DialogInterface.OnClickListener {

	final CameraBrowserFragment browser;

	KeepLrvListener(CameraBrowserFragment browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EventTracker.getInstance().trackActionLabel(Category.Browsing,
				Action.Error, "keep");
		dialog.cancel();
	}
}
