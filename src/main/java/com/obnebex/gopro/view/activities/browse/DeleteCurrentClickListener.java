/*
 * Dialog button handler that deletes only the photo on screen in the multishot viewer. It records
 * a "current" delete and runs DeleteCurrentTask on a one-element array holding the activity's
 * currentItem.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.DialogInterface;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.model.media.CameraMediaItem;

class DeleteCurrentClickListener implements DialogInterface.OnClickListener {

	final MultishotViewerActivity activity;

	DeleteCurrentClickListener(MultishotViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EventTracker.getInstance().trackActionLabel(
				Category.Editing, Action.Delete, "current");
		new DeleteCurrentTask(this, activity).execute(new CameraMediaItem[]{activity.currentItem});
		// Closed at once; the result is handled in DeleteCurrentTask.onPostExecute.
		dialog.dismiss();
	}

}
