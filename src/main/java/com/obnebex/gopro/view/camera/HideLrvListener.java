/*
 * Handles the hide button of the LRV dialog: it tracks a "hide" action, commits the hide-LRV
 * setting as true, refreshes the browser's adapter and dismisses the dialog.
 */
package com.obnebex.gopro.view.camera;

import android.content.DialogInterface;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

class HideLrvListener implements DialogInterface.OnClickListener {

	final CameraBrowserFragment browser;

	HideLrvListener(CameraBrowserFragment browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EventTracker.getInstance().trackActionLabel(Category.Browsing,
				Action.Error, "hide");
		browser.preferences.edit()
				.putBoolean(browser.getString(R.string.setting_key_hide_lrv), true)
				.commit();
		browser.adapter.refresh();
		dialog.dismiss();
	}
}
