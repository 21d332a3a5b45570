/*
 * Handles a download row's cancel button: it marks that position aborted, passes the click to the
 * adapter's item listener, then redraws the list.
 */
package com.obnebex.gopro.view.adapter;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	
	final DownloadManagerAdapter adapter;
	
	final int position;

	CancelClickListener(DownloadManagerAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		// Without a listener nothing happens; the position is not marked aborted either.
		if (adapter.itemClickListener != null) {
			adapter.abortedPositions.add(position);
			adapter.itemClickListener.onItemClick(null, null, position, -1);
			adapter.notifyDataSetChanged();
		}
	}

}
