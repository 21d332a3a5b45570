/*
 * PhotoUpdateTask for the multishot viewer. After the base onPostExecute, it calls
 * onPhotoUpdated(true) unless the activity is finishing or destroyed.
 */
package com.obnebex.gopro.view.activities.browse;

import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.task.PhotoUpdateTask;

class PhotoLoadTask extends PhotoUpdateTask {

	final MultishotViewerActivity activity;

	PhotoLoadTask(MultishotViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPostExecute(PhotoMediaItem item) {
		super.onPostExecute(item);
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        activity.onPhotoUpdated(true);
	}

}
