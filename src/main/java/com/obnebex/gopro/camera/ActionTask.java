package com.obnebex.gopro.camera;

import android.os.AsyncTask;

import com.obnebex.gopro.api.CameraAction;
import com.obnebex.gopro.api.CallbackAction;

/**
 * Runs a camera action off the main thread and reports its result to the
 * lifecycle, if one is set.
 */
public class ActionTask extends AsyncTask<CameraAction, Void, Boolean> {

	CallbackAction lifecycle;

	/**
	 * Only the first CameraAction is used, so execute needs at least one.
	 */
	protected Boolean executeAction(CameraAction ... actions) {
		return actions[0].execute();
	}

	/**
	 * Runs on the main thread after the background check. True calls onSuccess on the lifecycle, false
	 * onFailure, and nothing happens when none is set.
	 */
	protected void handleResult(Boolean result) {
		if (lifecycle != null) {
			if (result) {
				lifecycle.onSuccess();
			} else {
				lifecycle.onFailure();
			}
		}
	}
	
	@Override
	protected Boolean doInBackground(CameraAction... params) {
		return executeAction(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}
}
