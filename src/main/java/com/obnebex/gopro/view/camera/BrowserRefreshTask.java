/*
 * Applies a finished media-list fetch to the camera browser: the fetched set goes into the
 * fragment's adapter and its refresh spinner is stopped.
 */
package com.obnebex.gopro.view.camera;

import com.obnebex.gopro.media.gateway.MediaSet;
import com.obnebex.gopro.task.MediaListFetcherTask;

class BrowserRefreshTask extends MediaListFetcherTask {

	final CameraBrowserFragment browser;

	BrowserRefreshTask(CameraBrowserFragment browser) {
		this.browser = browser;
	}

	@Override
	protected void onPostExecute(MediaSet cameraMedia) {
		browser.adapter.setMediaCollection(cameraMedia);
		browser.refresher.setRefreshing(false);
	}
}
