/*
 * Dialog button handler that deletes every photo in the multishot viewer. It records an "album"
 * delete event, copies the adapter's photos into an array and passes them to DeleteAllTask, which
 * reports the result and closes the viewer.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.DialogInterface;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.model.media.CameraMediaItem;

class DeleteAllClickListener implements DialogInterface.OnClickListener {

	final MultishotViewerActivity activity;

	DeleteAllClickListener(MultishotViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EventTracker.getInstance().trackActionLabel(
				Category.Editing, Action.Delete, "album");
		// The array is sized from getItemCount, so toArray fills it in place; getPhotos must hold that
		// many entries.
		CameraMediaItem[] allFiles = new CameraMediaItem[activity.multishotAdapter.getItemCount()];
		activity.multishotAdapter.getPhotos().toArray(allFiles);
		// The task runs asynchronously and the dialog closes at once; results arrive in the task's
		// onPostExecute.
		new DeleteAllTask(this, activity).execute(allFiles);
		dialog.dismiss();
	}

}
