/*
 * Layout listener for the video player. When the watched view's bounds change after the player is
 * prepared, it calls onVideoSizeChanged with the media player's current video width and height.
 */
package com.obnebex.gopro.view.activities.browse;

import android.view.View;

class VideoSizeChangeListener implements View.OnLayoutChangeListener {

	final VideoPlayerActivity activity;

	VideoSizeChangeListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
							   int oldBottom) {
		try {
			// Any edge moving counts, e.g. rotation from 1080x1920 to 1920x1080 bounds.
			final boolean sizeChanged =
					left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom;
			if (sizeChanged && activity.prepared) {
				activity.onVideoSizeChanged(activity.mediaPlayer, activity.mediaPlayer.getVideoWidth(), activity.mediaPlayer
						.getVideoHeight());
			}
		} catch (Exception ex) {
			VideoPlayerActivity.log.logException(ex);
		}
	}

}
