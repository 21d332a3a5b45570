/*
 * Tracks the download queue as an ordered selection: queued items are selected, and started or
 * finished downloads take positions out of it. Progress callbacks update the bar of the cached row
 * of the first selected position; rows are cached by position through putItemView.
 */
package com.obnebex.gopro.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.download.DownloadListener;
import com.obnebex.gopro.model.media.CameraMediaItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadProgressAdapter extends OrderedSelectionAdapter<CameraMediaItem>
		implements DownloadListener {

	/**
	 * Filled by putItemView; holds one view per position, a later put replacing the earlier one.
	 */
	private Map<Integer, View> viewsByPosition = new HashMap<Integer, View>();

	public DownloadProgressAdapter(Context context, int resource) {
		super(context, resource);		
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void onDownloadFinished(CameraMediaItem item) {
		int position = getPosition(item);
		// An item not in the adapter gives -1 and leaves the selection alone, but the list still
		// redraws.
		if (position != -1) {
			deselect(position);
		}
		notifyDataSetChanged();
	}

	@Override
	public void onDownloadProgress(CameraMediaItem item, int totalSingleShot,
			int currentSingleShot, int totalMultiShot, int currentMultiShot) {
		
		int position = getPosition(item);
		if (position != getFirstSelected()) {
			deselectUntil(position);
		}
		
		View itemView = getItemView(getFirstSelected());
		if (itemView != null) {
			
			ProgressBar progress = (ProgressBar) itemView
					.findViewById(R.id.download_progress);
		
			if (item.isMultiShot()) {
				progress.setMax(totalMultiShot);
				progress.setProgress(currentMultiShot);
			} else {
				progress.setMax(totalSingleShot);
				progress.setProgress(currentSingleShot);
			}
		}
		
	}

	@Override
	public void onQueueLoaded(List<CameraMediaItem> newQueue) {
		selected.clear();
		// Rebuilds the selection in queue order, skipping items the adapter does not hold.
		for (CameraMediaItem item : newQueue) {
			int position = getPosition(item);
			if (position != -1) {
				selected.add(position);
			}
		}
		notifyDataSetChanged();
	}

	protected void putItemView(int position, View view) {
		viewsByPosition.put(position, view);
	}

	@Override
	public void onDownloadStarted(CameraMediaItem item) {
		// Moves the selection up to the started item through deselectUntil, then redraws the rows.
		deselectUntil(getPosition(item));
		notifyDataSetChanged();
	}

	protected View getItemView(int position) {
		return viewsByPosition.get(position);
	}

}
