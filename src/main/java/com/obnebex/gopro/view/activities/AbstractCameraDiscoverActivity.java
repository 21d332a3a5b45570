/*
 * Base activity that keeps camera discovery running while visible and connects to whichever target
 * a subclass picks. onResume registers the scan-result and Wi-Fi broadcast receivers, starts
 * CameraDiscoveryService and binds WifiConnectionService, and onPause undoes those steps. Scan
 * results reach subclasses through updateScanResults. connectCamera stops discovery and then
 * either connects over Wi-Fi through the bound service or, for a Stub target, builds a
 * CameraController and observes it. When the controller reports CameraReady, onSelectionChanged
 * either routes to the pairing step or records the camera in CameraPrefs and opens
 * CameraControlActivity, while subclasses supply the screens through the abstract show and close
 * hooks.
 */
package com.obnebex.gopro.view.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.data.network.NetworkSwitcherFactory;
import com.obnebex.common.data.wifi.WifiConnectionListener;
import com.obnebex.common.data.wifi.WifiConnectionService;
import com.obnebex.common.log.Logger;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.wifi.GoProWifiManager;
import com.obnebex.gopro.pairing.PairingResult;
import com.obnebex.gopro.connection.CameraConnectionGate;
import com.obnebex.gopro.connection.CameraPrefs;
import com.obnebex.gopro.connection.ConnectionTarget;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.camera.CameraMessageType;
import com.obnebex.gopro.model.observer.EnumSetListener;
import com.obnebex.gopro.recording.ProductNames;
import com.obnebex.gopro.service.CameraDiscoveryService;

import java.util.EnumSet;
import java.util.List;

/**
 * Abstract activity to handle the connection to a GoPro camera.
 */
public abstract class AbstractCameraDiscoverActivity extends BaseAdActivity implements EnumSetListener<CameraMessageType> {

	static final Logger LOG = Logger.create("AbstractCameraDiscoverActivity");

	/**
	 * Assigned only in connectCamera for a Stub target, right before this activity is added as
	 * observer, so onSelectionChanged can read it.
	 */
	protected CameraController cameraModel;
	protected GoProWifiManager wifiManager;

	/**
	 * Last target passed to connectCamera; null until one is chosen.
	 */
	ConnectionTarget selectedCamera;
	WifiConnectionListener connectionHandler;
	/**
	 * Static, so each onCreate replaces the handler held for every instance with one built for the
	 * newest activity.
	 */
	static DiscoveryHandler handler;

	/**
	 * Null until assigned; onPause checks it before unbinding, but connectWifi and
	 * connectWithPassword call it without a check.
	 */
	protected WifiConnectionService wifiService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_discovery);

		handler = new DiscoveryHandler(this);

		// Initialize the Wi-Fi manager
		this.wifiManager = GoProWifiManager.getInstance();

		// Disable the network switcher
		NetworkSwitcherFactory.create(getApplicationContext()).disable();

		// Create connection listener
		this.connectionHandler = new CameraConnectionGate(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Register receivers
		this.registerReceiver(cameraScanReceiver, new IntentFilter("com.obnebex.gopro.ACTION_CAMERA_SCAN_RESULT"));


		// Wi-Fi results and password requests go to the same receiver, so both actions share one
		// filter.
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction("com.obnebex.gopro.ACTION_WIFI_RESULT");
		wifiFilter.addAction("com.obnebex.gopro.ACTION_REQUEST_PASSWORD");
		this.registerReceiver(wifiResultReceiver, wifiFilter);

		// Start discovery and bind Wifi service
		this.startService(new Intent(this, CameraDiscoveryService.class));
		// BIND_AUTO_CREATE creates the service if it is not running; onPause releases this
		// binding.
		this.bindService(new Intent(this, WifiConnectionService.class), wifiServiceConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregister receivers
		try {
			// IllegalArgumentException means a receiver was not registered; it is ignored, and the
			// remaining pause steps still run.
			this.unregisterReceiver(this.cameraScanReceiver);
			this.unregisterReceiver(this.wifiResultReceiver);
		} catch (IllegalArgumentException exc) {
			// Receivers were not registered
		}

		// Stop discovery service
		this.stopService(new Intent(this, CameraDiscoveryService.class));

		// Unbind Wifi service
		if (this.wifiService != null) {
			try {
				// A failed unbind is only logged, so pausing never throws from here.
				this.unbindService(this.wifiServiceConnection);
			} catch (IllegalArgumentException exc) {
				LOG.warn(exc.getMessage());
			}
		}
	}

	public abstract void updateScanResults(List<ConnectionTarget> scanResults);

	/**
	 * Discovery is stopped before connecting. A Wifi target connects by its address through
	 * wifiService. A Stub target gets a new CameraController initialised with a Handler on the
	 * calling thread, with this activity as observer so that CameraReady arrives in
	 * onSelectionChanged.
	 */
	protected void connectCamera(ConnectionTarget target) {
		selectedCamera = target;

		this.stopService(new Intent(this, CameraDiscoveryService.class));

		switch (target.getType()) {
			case Wifi:
				this.connectWifi(target.getAddress());
				break;
			case Stub:
				this.cameraModel = CameraController.createInstance(this);
				this.cameraModel.addCameraObserver(this);
				this.cameraModel.initialize(0, 1, new Handler());
				break;
		}
	}

	protected abstract void requestPassword();

	/**
	 * Runs on the UI thread from PairingTask.onPostExecute. The message "success" moves to the
	 * Wi-Fi change screen; "invalid_pin" toasts and reopens pairing; any other message, null
	 * included, only toasts a not-connected error and stays on the current screen.
	 */
	void handlePairingResult(PairingResult result) {
		if ("success".equals(result.message)) {
			// Show change Wifi screen
			EventTracker.getInstance().trackActionLabel(
					Category.TroubleShooting,
					Action.Pair,
					"success"
			);
			showWifiChange();
		} else if ("invalid_pin".equals(result.message)) {
			// Wrong pin
			EventTracker.getInstance().trackActionLabel(
					Category.TroubleShooting,
					Action.Pair,
					"failure"
			);
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.pairing_error_wron_pin),
					Toast.LENGTH_LONG
			).show();
			showPairing();

		} else {
			// Other error by pairing request
			EventTracker.getInstance().trackActionLabel(
					Category.TroubleShooting,
					Action.Pair,
					"failure"
			);
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.pairing_error_not_connected),
					Toast.LENGTH_LONG
			).show();
			// The HTTP code and message of the failed pairing go to the debug log.
			LOG.debug(result.httpCode + " " + result.message);
		}
	}

	/**
	 * connectWifi and connectWithPassword need wifiService to be non-null.
	 */
	private void connectWifi(String bssid) {
		wifiService.connect(bssid);
	}

	protected void connectWithPassword(String password) {
		wifiService.connectWithPassword(password);
	}

	private BroadcastReceiver wifiResultReceiver = new WifiResultReceiver(this);
	private ServiceConnection wifiServiceConnection = new WifiServiceConnection(this);
	private CameraScanReceiver cameraScanReceiver = new CameraScanReceiver(this);

	protected abstract void showWifiChange();

	protected abstract void onConnectionLost();

	protected abstract void onConnectionReady();

	public abstract void showPairing();

	protected void startPairing(String pin) {
		new PairingTask(this).execute(pin);
	}

	protected ConnectionTarget getSelectedCamera() {
		return selectedCamera;
	}

	protected abstract boolean isWifiChangeAllowed();

	protected abstract void closeScreen();

	@Override
	public void onSelectionChanged(EnumSet<CameraMessageType> messageTypes) {
		// Only the first CameraReady in the set is acted on; the break ends the loop after it.
		for (CameraMessageType cmt : messageTypes) {
			if (CameraMessageType.CameraReady.equals(cmt)) {
				int modelNumber = this.cameraModel.getCameraModel();
				String ssid = this.wifiManager.getSsid();
				String bssid = this.wifiManager.getBssid();

				// Show pairing step if available
				if (modelNumber >= 12
						&& (this.cameraModel.isHero() || isWifiChangeAllowed())) {

					// Model 12 and above goes to pairing when the controller reports a Hero or the
					// subclass allows a Wi-Fi change. The observer stays registered, so a later
					// CameraReady is evaluated again; showPairing changes views, so it is posted
					// to the UI thread.
					this.runOnUiThread(new PairingRunnable(this));
				} else {
					// Otherwise the connection completes: it is tracked, the observer is removed
					// so no more events arrive, the camera is recorded, and the control screen
					// replaces this one.
					EventTracker.getInstance().trackActionLabel(
							Category.Connection,
							Action.Init,
							ProductNames.getProductName(modelNumber));

					this.cameraModel.removeCameraObserver(this);

					if (modelNumber >= 12) {
						// For model 12 and above, the SSID is stored under the BSSID.
						CameraPrefs.setPref(bssid, ssid);
					}

					// When getCameraSetting returns -1 for this BSSID and the BSSID is not
					// recognised as a GoPro MAC, the SSID is stored and the address is tracked as
					// unknown.
					if (-1 == CameraPrefs.getCameraSetting(bssid)
							&& !GoProWifiManager.isGoProMac(bssid)) {

						CameraPrefs.setPref(bssid, ssid);

						// Track unknown GoPro mac
						EventTracker.getInstance().trackActionLabelTimed(
								Category.Connection,
								Action.UnknownMac,
								bssid,
								modelNumber);
					}

					// Written after the -1 check, so that check sees the value stored before this
					// connection.
					CameraPrefs.setCameraSetting(bssid, modelNumber);

					this.startActivity(new Intent(this, CameraControlActivity.class));
					this.closeScreen();
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
