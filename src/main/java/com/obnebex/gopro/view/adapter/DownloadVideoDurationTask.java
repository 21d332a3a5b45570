/*
 * Video update task bound to one download row holder; when it finishes, it writes the video's
 * duration into that row's description. The tag check protects recycled rows: once a row is
 * rebound to another item, this late result leaves the new text alone.
 */
package com.obnebex.gopro.view.adapter;

import android.view.View;

import com.obnebex.gopro.model.media.VideoMediaItem;
import com.obnebex.gopro.task.VideoUpdateTask;

/**
 * Background task that shows a video's duration in the row description once it completes, if the
 * row (its description's tag) still shows that video.
 */
class DownloadVideoDurationTask extends VideoUpdateTask {
	
	final DownloadManagerAdapter adapter;
	
	final DownloadViewHolder holder;

	DownloadVideoDurationTask(DownloadManagerAdapter adapter, DownloadViewHolder holder) {
		super();
		this.adapter = adapter;
		this.holder = holder;
	}
	
	protected void showDuration(VideoMediaItem item) {
		// Calls the parent's post-execute step directly, since this class's override routes here.
		super.onPostExecute(item);
		// This is an identity comparison, so the tag must be this very item object; an equal but
		// distinct item is also treated as stale.
		if (holder.description.getTag() != item) {
			return;
		}
		holder.description.setVisibility(View.VISIBLE);
		holder.description.setText(item.getDuration());
	}

	@Override
	protected void onPostExecute(VideoMediaItem result) {
		showDuration(result);
	}
	
}
