/*
 * Dialog button handler for declining a delete in the multishot viewer: it records an
 * Editing/Delete event labelled "cancel" and deletes nothing.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.DialogInterface;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

class CancelDeleteClickListener implements DialogInterface.OnClickListener {

	final MultishotViewerActivity activity;

	CancelDeleteClickListener(MultishotViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EventTracker.getInstance().trackActionLabel(
				Category.Editing, Action.Delete, "cancel");
		// cancel() rather than dismiss(), so any cancel listener set on the dialog fires as well.
		dialog.cancel();
	}

}
