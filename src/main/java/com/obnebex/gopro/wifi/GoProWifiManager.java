/*
 * Wraps the Android WifiManager and ConnectivityManager to find, add and join networks, and to
 * tell whether the current access point is a known camera. An access point counts as a camera when
 * its BSSID matches one of three static patterns that fix the second and third octets, checked
 * through the shared MacPatternMatcher. The single instance is created lazily and keeps its
 * WifiManager, which a few methods fetch again if it is null.
 */
package com.obnebex.gopro.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.obnebex.gopro.GoProCamSuite;
import com.obnebex.gopro.recording.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Singleton wrapper around the system wifi service for finding and joining
 * GoPro networks.
 */
public class GoProWifiManager {

	public static final String TAG = GoProWifiManager.class.getSimpleName();

	private static GoProWifiManager instance;

	public static List<Pattern> macPatterns = new ArrayList<Pattern>();
	public static MacPatternMatcher macMatcher;

	static {
		macPatterns.add(Pattern.compile(buildMacPattern("96", "85")));
		macPatterns.add(Pattern.compile(buildMacPattern("d9", "19")));
		macPatterns.add(Pattern.compile(buildMacPattern("dd", "9e")));

		macMatcher = new MacPatternMatcher(macPatterns);
	}
			
	private Context context;
	private WifiManager wifiManager;

	private GoProWifiManager(Context context) {
		this.context = context;
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Created on the first call with GoProCamSuite's instance as context; later calls return the
	 * same object.
	 */
	public static GoProWifiManager getInstance() {
		if (instance == null) {
			instance = new GoProWifiManager(GoProCamSuite.getInstance());
		}
		
		return instance;
	}
	
	private static String ssidOf(WifiInfo connectionInfo) {
		return connectionInfo == null ? 
			null
		  : FormatUtils.stripQuotes(connectionInfo.getSSID());
	}

	/**
	 * Matches six colon-separated hex pairs whose second and third pairs are the given prefixes;
	 * for example, buildMacPattern("96", "85") accepts "0a:96:85:11:22:33". The prefixes go into
	 * the pattern as written, so lowercase prefixes match only lowercase input.
	 */
	public static String buildMacPattern(String majorPrefix, String minorPrefix) {
		return "^([0-9a-fA-F][0-9a-fA-F]:)("+majorPrefix+":)("+minorPrefix+":)([0-9a-fA-F][0-9a-fA-F]:){2}([0-9a-fA-F][0-9a-fA-F])$";
	}

	public static boolean isGoProMac(String mac) {
		if (mac == null) {
			return false;
		} else {
			// Lowercasing first lets an uppercase BSSID match the lowercase prefixes.
			String macLower = mac.toLowerCase(Locale.getDefault());
			return macMatcher.matchesAny(macLower);
		}
	}

	private WifiConfiguration findConfiguration(String ssid) {
		
		// Checks for a configured Access Point, saved in the wifi settings.
		if (ssid == null) return null;
		// Saved configurations hold the SSID in double quotes, so a bare name is wrapped before
		// comparing; a name that already contains a quote anywhere is used as it is.
		if (!ssid.contains("\"")) {
			ssid = '"' + ssid + '"';
		}
		List<WifiConfiguration> configurationList = wifiManager.getConfiguredNetworks();
		if (configurationList != null) {
			for (WifiConfiguration configuration : configurationList) {
				if (TextUtils.equals(configuration.SSID, ssid)) {
					return configuration;
				}
			}
		}
		return null;
	}

	public void setWifiEnabled(boolean enabled) {
		if (wifiManager == null) {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}

		if (wifiManager.isWifiEnabled() != enabled) {

			// Don't enable wifi again while it is already being enabled.
			if (!enabled || wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
				wifiManager.setWifiEnabled(enabled);
			}
		}
	}

	public void startScan() {
		wifiManager.startScan();
	}

	/**
	 * Removes any saved configuration with the same SSID, then adds a pre-shared-key configuration
	 * with the password in quotes and enables it without disabling other networks.
	 */
	public void addNetwork(String wifiPassword, String wifiSsid) {

		WifiConfiguration existingConfig = findConfiguration(wifiSsid);
		if (existingConfig != null) {
			wifiManager.removeNetwork(existingConfig.networkId);
		}
		
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = '"' + wifiSsid + '"';
		config.preSharedKey = '"' + wifiPassword + '"';

		config.networkId = wifiManager.addNetwork(config);
		wifiManager.enableNetwork(config.networkId, false);
	}

	/**
	 * Returns false when no saved configuration exists for the SSID, and true without doing
	 * anything when already connected to it; otherwise it returns the result of enableNetwork.
	 */
	public boolean connectSsid(String wifiSsid) {
		boolean isConnected = true;
		WifiConfiguration config = findConfiguration(wifiSsid);
		if (config == null) {
			isConnected = false;
		} else {
			if (TextUtils.equals(getSsid(), wifiSsid)) {
				Log.d("TODO TAG", "already connected to: " + wifiSsid);
			} else {
				isConnected = wifiManager.enableNetwork(config.networkId, true);
			}
		}
		return isConnected;
	}

	public String getBssid() {
		WifiInfo connection = wifiManager.getConnectionInfo();
		return connection == null ? null : connection.getBSSID();
	}

	/**
	 * isGoProConnected is false for a null BSSID, so equals is reached only with a non-null value;
	 * the comparison is case-sensitive.
	 */
	public boolean isConnectedTo(String mac) {
		return isGoProConnected() && getBssid().equals(mac);
	}

	public String getSsid() {
		return ssidOf(wifiManager.getConnectionInfo());
	}

	/**
	 * Returns an empty list when wifi is off or there are no results; otherwise returns the system
	 * list sorted strongest signal first by ScanLevelComparator.
	 */
	public List<ScanResult> getScanResults() {
		List<ScanResult> list = wifiManager.getScanResults();
		
		if (!wifiManager.isWifiEnabled()) {
			list = new ArrayList<ScanResult>();
		} else if (list == null) {
			list = new ArrayList<ScanResult>();
		} else {
			Collections.sort(list, new ScanLevelComparator(this));
		}
		return list;
	}

	/**
	 * Needs an active network that is both connected and available, and a non-empty SSID on the
	 * wifi connection.
	 */
	public boolean isConnectedToWifi() {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		boolean isConnected = networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
		if (isConnected) {
			return !TextUtils.isEmpty(getSsid());
		} else {
			return false;
		}
	}

	public boolean isGoProConnected() {
		String mac = getBssid();
		boolean known = isGoProMac(mac);
			
		Log.d(TAG, "known gopro mac address: " + known + ", " + mac);
			
		return known;		
	}

	/**
	 * True when the current BSSID is not a known camera and an active network of any type is
	 * connected or connecting, so mobile data alone is enough.
	 */
	public boolean isOtherWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		
		return !GoProWifiManager.getInstance().isGoProConnected() &&
						networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	public boolean isWifiEnabled() {
		if (wifiManager == null) {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}

		return wifiManager.isWifiEnabled();
	}
}
