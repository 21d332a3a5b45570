/*
 * Delete task for a whole multishot album. After the base MediaDeleteTask's onPostExecute, it
 * shows a plural success or failure toast and closes the viewer.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.Context;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.task.MediaDeleteResult;
import com.obnebex.gopro.task.MediaDeleteTask;

class DeleteAllTask extends MediaDeleteTask {

	final DeleteAllClickListener clickListener;

	DeleteAllTask(DeleteAllClickListener clickListener, Context context) {
		super(context);
		this.clickListener = clickListener;
	}

	@Override
	protected void onPostExecute(MediaDeleteResult result) {
		super.onPostExecute(result);
		// UI work is skipped if the activity went away during the delete; the base onPostExecute
		// has still run.
		if (clickListener.activity.isDestroyed() || clickListener.activity.isFinishing()) {
			return;
		}

		// Any failure switches to the failure message, e.g. 8 deleted and 2 failed shows the
		// failed string for quantity 2. The activity closes in both cases.
		if (result.failed == 0) {
			// The count goes in twice: once to pick the plural form and once as the format
			// argument.
			Toast.makeText(clickListener.activity, clickListener.activity.getResources().getQuantityString(R.plurals.plural_delete_success,
					result.deleted, result.deleted), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(clickListener.activity, clickListener.activity.getResources().getQuantityString(R.plurals.plural_delete_failed,
					result.failed, result.failed), Toast.LENGTH_SHORT).show();
		}

		clickListener.activity.finish();
	}

}
