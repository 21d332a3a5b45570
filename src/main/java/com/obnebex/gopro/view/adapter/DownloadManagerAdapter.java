/*
 * Shows the download queue as list rows and keeps each row's look in step with download callbacks.
 * getView inflates or reuses a row and fills its thumbnail, type icon and description, then
 * bindViewState picks one of four looks: the first selected position is downloading, aborted ones
 * show an overlay, other selected ones wait, and the rest are finished. Progress callbacks reach
 * the cached row of the first selected position and update its bar and remaining time directly,
 * without a full redraw. abortedPositions is shared with CancelClickListener and cleared only when
 * a new queue loads.
 */
package com.obnebex.gopro.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.download.MediaFiles;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;
import com.obnebex.gopro.recording.FormatUtils;
import com.obnebex.gopro.recording.estimate.DownloadEstimator;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DownloadManagerAdapter extends
		CameraBrowseAdapter {

	/**
	 * Replaced for each started download and fed the four shot counts to estimate the seconds
	 * remaining.
	 */
	protected DownloadEstimator estimator = new DownloadEstimator();

	/**
	 * Positions shown as aborted, from a cancel click or from a finished download with missing
	 * files; a set, so repeated cancels of one position keep one entry.
	 */
	protected Set<Integer> abortedPositions = new LinkedHashSet<Integer>();

	/**
	 * Called by CancelClickListener with the position and id -1; while null, cancel clicks do
	 * nothing.
	 */
	protected AdapterView.OnItemClickListener itemClickListener;

	public DownloadManagerAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// An empty view stands in for the single header, so nothing visible is drawn above the
		// rows.
		return new View(getContext());
	}

	/**
	 * The order of checks sets priority: a position that is first selected shows as downloading
	 * even if it is also aborted, and aborted wins over waiting.
	 */
	protected void bindViewState(final int position, DownloadViewHolder holder) {

		if (isFirstSelected(position)) {

			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setIndeterminate(false);
			holder.statusText.setText(getContext().getString(
					R.string.hint_downloader_downloading));
			holder.estimateText.setVisibility(View.VISIBLE);
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.abortedOverlay.setVisibility(View.INVISIBLE);

		} else if (abortedPositions.contains(position)) {

			holder.progressBar.setIndeterminate(true);
			holder.progressBar.setVisibility(View.GONE);
			holder.statusText.setText(getContext().getString(
					R.string.hint_downloader_aborted));
			holder.estimateText.setVisibility(View.INVISIBLE);
			holder.cancelButton.setVisibility(View.INVISIBLE);
			holder.abortedOverlay.setVisibility(View.VISIBLE);

		} else if (isSelected(position)) {

			holder.progressBar.setIndeterminate(true);
			holder.progressBar.setVisibility(View.GONE);
			holder.statusText.setText(getContext().getString(
					R.string.hint_downloader_waiting));
			holder.estimateText.setVisibility(View.GONE);
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.abortedOverlay.setVisibility(View.INVISIBLE);

		} else {

			holder.progressBar.setIndeterminate(true);
			holder.progressBar.setVisibility(View.GONE);
			holder.statusText.setText(getContext().getString(
					R.string.hint_downloader_finished));
			holder.estimateText.setVisibility(View.INVISIBLE);
			holder.cancelButton.setVisibility(View.INVISIBLE);
			holder.abortedOverlay.setVisibility(View.INVISIBLE);

		}

		// Set again on every bind because a reused row moves between positions; a listener kept
		// from an earlier position would cancel the wrong item.
		holder.cancelButton.setOnClickListener(new CancelClickListener(this, position));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public boolean isAborted(int position) {
		return abortedPositions.contains(position);
	}

	/* DownloadListener interface --------------------------------- */

	@Override
	public void onDownloadFinished(CameraMediaItem item) {
		// The parent runs first; a finished item whose files MediaFiles still reports as missing
		// is then kept as aborted.
		super.onDownloadFinished(item);
		if (MediaFiles.hasMissingFiles(item))
			abortedPositions.add(getPosition(item));
	}

	@Override
	public void onDownloadProgress(CameraMediaItem item, int totalSingleShot,
			int currentSingleShot, int totalMultiShot, int currentMultiShot) {
		
		int position = getPosition(item);
		// Before the row is looked up, the selection is brought forward with deselectUntil when
		// the reported item is not the first selected one.
		if (position != getFirstSelected()) {
			deselectUntil(position);
		}
		
		View itemView = getItemView(getFirstSelected());
		// No row is cached until getView has bound that position; in that case the update is
		// skipped.
		if (itemView != null) {
			
			ProgressBar progress = (ProgressBar) itemView
					.findViewById(R.id.download_progress);
			TextView estimate = (TextView) itemView
					.findViewById(R.id.download_estimate);
			// Multi-shot items use the multi-shot counts, others the single-shot ones; e.g.
			// totalMultiShot 10 and currentMultiShot 4 puts the bar at 4 of 10.
			if (item.isMultiShot()) {
				progress.setMax(totalMultiShot);
				progress.setProgress(currentMultiShot);
			} else {
				progress.setMax(totalSingleShot);
				progress.setProgress(currentSingleShot);
			}
			
			int seconds = estimator.estimateRemaining(item, totalSingleShot,
					currentSingleShot, totalMultiShot, currentMultiShot);
			estimate.setText(getContext().getString(R.string.hint_downloader_remaining,
					FormatUtils.formatDurationText(getContext(), seconds)));
		}
	}

	@Override
	public void onQueueLoaded(List<CameraMediaItem> newQueue) {
		// Items and aborted marks are dropped together, since old positions would point at the
		// wrong rows of the new list.
		clear();
		abortedPositions.clear();
		addAll(newQueue);
		// The parent runs after addAll, so the new items are already in the adapter when it
		// handles the queue.
		super.onQueueLoaded(newQueue);
	}

	@Override
	public void onDownloadStarted(CameraMediaItem item) {
		super.onDownloadStarted(item);
		// Each download starts with a new estimator instead of the one used for the previous item.
		estimator = new DownloadEstimator();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CameraMediaItem item;
		final DownloadViewHolder viewHolder;

		// set common view values
		item = getItem(position);

		// A new row inflates the layout and caches its child views in a DownloadViewHolder stored
		// as the tag; reused rows read the holder back.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.activity_download_manager_item, parent, false);

			viewHolder = new DownloadViewHolder();

			viewHolder.thumbnail = (ImageView) convertView
					.findViewById(R.id.item_thumbnail);
			viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.typeIcon = (ImageView) convertView
					.findViewById(R.id.item_name);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.item_description);
			viewHolder.loadingOverlay = convertView
					.findViewById(R.id.item_loading_overlay);
			viewHolder.loadingDrawable = (ImageView) convertView
					.findViewById(R.id.item_loading_drawable);
			viewHolder.downloadOverlay = convertView
					.findViewById(R.id.download_overlay);
			viewHolder.statusText = (TextView) convertView
					.findViewById(R.id.download_status);
			viewHolder.cancelButton = (ImageButton) convertView
					.findViewById(R.id.download_cancel_button);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.download_progress);
			viewHolder.estimateText = (TextView) convertView
					.findViewById(R.id.download_estimate);
			viewHolder.abortedOverlay = convertView.findViewById(R.id.aborted_overlay);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DownloadViewHolder) convertView.getTag();
		}

		// Hidden by default and tagged with the current item, so a reused row keeps no text from
		// another item; only multi-shot types show it.
		viewHolder.description.setVisibility(View.INVISIBLE);
		viewHolder.description.setTag(item);

		// specific item values
		switch (item.getType()) {
		case Burst:
		case Timelapse:
		case Continuous:
		case PhotoAndVideo:
			viewHolder.description.setVisibility(View.VISIBLE);
			viewHolder.description.setText(getContext().getString(
					R.string.multishot_description,
					((MultishotMediaItem) item).getElementsInAlbum(),
					((MultishotMediaItem) item).getAlbumSize()));
			viewHolder.typeIcon.setImageResource(R.drawable.ic_multishot_macro);
			break;
		case Photo:
			viewHolder.typeIcon.setImageResource(R.drawable.ic_singlephoto_macro);
			break;
		case Video:
			viewHolder.typeIcon.setImageResource(R.drawable.ic_video_macro);
			// Every bind of a video row starts a new task for its duration.
			new DownloadVideoDurationTask(this, viewHolder).execute((VideoMediaItem)item);
			break;
		}

		// load thumbnail
		imageLoader.displayImage(DefaultMediaGateway.getMetadataUri(item).toString(),
				viewHolder.thumbnail, displayOptions,
				new DownloadThumbnailLoadListener(this, viewHolder));
		
		bindViewState(position, viewHolder);

		// Caches the row under its position so progress callbacks can reach it through
		// getItemView.
		putItemView(position, convertView);
		
		return convertView;
	}
	
}
