/*
 * Deletes the multishot photo on screen and updates the viewer. On success it removes the photo
 * from the adapter, then closes the viewer when none remain or shows the adapter's new current
 * photo; otherwise it shows a failure toast.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.Context;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.task.MediaDeleteResult;
import com.obnebex.gopro.task.MediaDeleteTask;

class DeleteCurrentTask extends MediaDeleteTask {

	final DeleteCurrentClickListener clickListener;

	DeleteCurrentTask(DeleteCurrentClickListener clickListener, Context context) {
		super(context);
		this.clickListener = clickListener;
	}

	@Override
	protected void onPostExecute(MediaDeleteResult result) {
		super.onPostExecute(result);
		if (clickListener.activity.isDestroyed() || clickListener.activity.isFinishing()) {
			return;
		}

		// Success means exactly one deletion, matching the one-element array passed in by
		// DeleteCurrentClickListener.
		if (result.deleted == 1) {
			Toast.makeText(clickListener.activity, R.string.delete_success_photo, Toast.LENGTH_SHORT).show();
			clickListener.activity.multishotAdapter.removeCurrent();
			// Deleting the only remaining photo leaves nothing to show, so the viewer closes.
			if (clickListener.activity.multishotAdapter.getItemCount() == 0) {
				clickListener.activity.finish();
			} else {
				clickListener.activity.currentItem = clickListener.activity.multishotAdapter.currentPhoto();
				clickListener.activity.showItem(clickListener.activity.currentItem);
			}
		} else {
			Toast.makeText(clickListener.activity, R.string.delete_failed_photo, Toast.LENGTH_SHORT).show();
		}
	}

}
