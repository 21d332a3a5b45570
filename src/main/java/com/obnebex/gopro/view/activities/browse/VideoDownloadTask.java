/*
 * VideoSharingTask started from the video player that shows a long toast announcing the download
 * before the background work begins.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.Context;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.media.VideoMediaItem;
import com.obnebex.gopro.task.VideoSharingTask;

class VideoDownloadTask extends VideoSharingTask {

	final VideoPlayerActivity activity;

	VideoDownloadTask(VideoPlayerActivity activity, VideoMediaItem mediaItem, Context context) {
		super(mediaItem, context);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		Toast.makeText(activity, R.string.message_notification_download_started, Toast.LENGTH_LONG).show();
	}
}
