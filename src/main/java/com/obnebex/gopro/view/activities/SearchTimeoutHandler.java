/*
 * Handler that reacts only to messages whose what is 0, by making the activity's help button
 * visible. Messages with any other what are ignored.
 */
package com.obnebex.gopro.view.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Message 0 is the search timeout: no camera was found in time, so the help button is shown.
 */
class SearchTimeoutHandler extends Handler {

	final DiscoverActivity activity;

	SearchTimeoutHandler(DiscoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.helpButton.setVisibility(View.VISIBLE);
		}
	}
}
