/*
 * Holds the extra widgets of a download row on top of MediaItemViewHolder, filled once per
 * inflated row and kept in its tag.
 */
package com.obnebex.gopro.view.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadViewHolder extends MediaItemViewHolder {

	public TextView statusText;

	public ImageButton cancelButton;

	public ProgressBar progressBar;

	public TextView estimateText;

	public View abortedOverlay;

	protected DownloadViewHolder() {
	}

}
