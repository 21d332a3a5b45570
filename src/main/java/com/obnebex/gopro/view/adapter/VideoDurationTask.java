package com.obnebex.gopro.view.adapter;

import android.view.View;

import com.obnebex.gopro.model.media.VideoMediaItem;
import com.obnebex.gopro.task.VideoUpdateTask;

/**
 * Shows a video's duration in the row's description once the background update finishes, if the
 * row (its description's tag) still shows that video. The result must be a VideoMediaItem.
 */
class VideoDurationTask extends VideoUpdateTask {
    final CameraBrowseAdapter adapter;
    final MediaItemViewHolder holder;

    VideoDurationTask(CameraBrowseAdapter adapter, MediaItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    protected void showDuration(VideoMediaItem item) {
        super.onPostExecute(item);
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
