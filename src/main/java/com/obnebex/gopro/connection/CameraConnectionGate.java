/*
 * Turns Wi-Fi callbacks from the WifiConnectionListener superclass into camera connection states.
 * Each state change is sent as a local broadcast carrying the state and a shared extras bundle.
 * onStart records whether Wi-Fi was already enabled and either reports connected at once or
 * remembers the current SSID. onStop reports disconnected, then disables Wi-Fi if it was off at
 * start, or asks to connect to the remembered SSID.
 */
package com.obnebex.gopro.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obnebex.common.data.wifi.ConnectionState;
import com.obnebex.common.data.wifi.WifiConnectionListener;
import com.obnebex.common.log.Logger;
import com.obnebex.gopro.wifi.GoProWifiManager;

public class CameraConnectionGate extends WifiConnectionListener 
{
	private static final Logger log = Logger.create("CameraConnectionGate");
	
	// reference to the camera wifi manager
	private final GoProWifiManager camera;
	
	private ConnectionState state = ConnectionState.Disconnected;
	
	/**
	 * One bundle is reused for every report, so an earlier SSID stays in it; the disconnected
	 * broadcast still carries the last connected or pending SSID.
	 */
	private final Bundle extras = new Bundle();

    /**
     * True only when Wi-Fi was enabled at onStart; when false, onStop switches Wi-Fi off.
     */
    private boolean wifiManaged;

    private String cameraSsid;

    /**
     * Set when onStart finds a Wi-Fi connection for which isGoProConnected is false; onStop
     * requests a connection to it, but only when wifiManaged is true.
     */
    private String pendingSsid;

    public CameraConnectionGate(Context context) {
		super(context);
		camera = GoProWifiManager.getInstance();
	}
	
	@Override
	protected void onResult(ConnectionState state, Bundle extras) 
	{ 
		Intent intent = new Intent("com.obnebex.gopro.CONNECTION_STATE_CHANGED");
		intent.putExtra("camera_network_state", state);
		intent.putExtras(extras);
		
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}
	
	@Override
	protected void onConnected(String ssid) 
	{
		// only report connected once
		if (state != ConnectionState.Connected)
		{
			log.debug("gate: on camera connected - "+ ssid);
			
			extras.putString("extra_ssid", ssid);
			state = ConnectionState.Connected;
			onResult(state, extras);
		}
	}
	
	@Override
	protected void onWifiDisabled() 
	{ 
		if (state != ConnectionState.Disconnected)
		{
			log.debug("gate: on disconnecting");
			
			state = ConnectionState.Disconnected;
			onResult(state, extras);
		}
	}
	
	@Override
	protected void onConnectionPending(String ssid) 
	{
		// Each guard compares against the last reported state, so repeated callbacks of the same
		// kind send one broadcast.
		if (state != ConnectionState.Connecting)
		{
			log.debug("gate: on camera connecting - " + ssid);
			
			extras.putString("extra_ssid", ssid);
			state = ConnectionState.Connecting;
			onResult(state, extras);
		}
	}
	
	@Override
	public void onStart() 
	{
		if (camera.isWifiEnabled()) 
        {
            wifiManaged = true;			

			if (camera.isConnectedToWifi())
			{            	
	            if (camera.isGoProConnected())
	            {
	            	// we should go directly to the connected flow
	            	this.onConnected(camera.getSsid());
	            }
	            else
	            {
					pendingSsid = camera.getSsid();
	            }
			}			
		}

        cameraSsid = camera.getSsid();
	}

	@Override
	public void onAuthError(String ssid) {
		log.debug("gate: on error - " + ssid);
		// Unlike the other callbacks, errors are reported without a state guard, so every auth
		// error broadcasts.
		state = ConnectionState.Error;		

		if (!TextUtils.isEmpty(ssid)) {
			extras.putString("extra_ssid", ssid);
		}

		onResult(state, extras);
	}

	@Override
	public void onStop() 
	{		
		// Reports disconnected first, unless the state is already Disconnected.
		this.onWifiDisabled();

		// turn off wifi if it wasn't already on
		if(!wifiManaged) {
            log.debug("Turning off WiFi");
			camera.setWifiEnabled(false);
		} else if (pendingSsid != null) {
            log.debug("Request connection to " + pendingSsid);
            camera.connectSsid(pendingSsid);
        }
	}

}
