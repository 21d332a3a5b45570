/*
 * Pairs with the camera off the UI thread, using the PIN and the CameraController's default IP,
 * then passes the result to handlePairingResult in onPostExecute.
 */
package com.obnebex.gopro.view.activities;

import android.os.AsyncTask;

import com.obnebex.gopro.pairing.PairingResult;
import com.obnebex.gopro.pairing.WifiPairingManager;
import com.obnebex.gopro.model.CameraController;

class PairingTask extends AsyncTask<String, Void, PairingResult> {

	final AbstractCameraDiscoverActivity activity;

	PairingTask(AbstractCameraDiscoverActivity activity) {
		this.activity = activity;
	}

	@Override
	protected PairingResult doInBackground(String... params) {
		// Only the first parameter is read; startPairing passes exactly one PIN.
		String pin = params[0];

		// Do pairing
		WifiPairingManager pairingManager = WifiPairingManager.getInstance();
		return pairingManager.pair(pin, CameraController.getInstance().getDefaultIp());
	}

	@Override
	protected void onPostExecute(PairingResult pairingResult) {
		activity.handlePairingResult(pairingResult);
	}
}
