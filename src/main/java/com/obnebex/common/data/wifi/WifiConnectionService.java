/*
 * Bound service that joins one requested wifi SSID and reports the outcome both by broadcast and
 * to an optional listener. connect stores the SSID and arms a 45 second timeout. tryConnect then
 * checks the current connection, scans saved and visible networks, and either joins a saved
 * configuration, joins an open network, or broadcasts a password request that connectWithPassword
 * answers. System wifi broadcasts reach onReceive, which reruns tryConnect and feeds
 * updateConnectionState, where reaching the requested network is detected. connect and tryConnect
 * change requestedSsid, connecting and currentNetwork under lock, and resultSent lets only the
 * first result of an attempt be broadcast.
 */
package com.obnebex.common.data.wifi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.obnebex.common.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiConnectionService extends Service {

    public static final Logger LOGGER = Logger.create("WifiConnectionService");
    protected BroadcastReceiver wifiReceiver;
    protected String requestedSsid;
    /**
     * Holds the last isConnected value from a network-state broadcast; while it is true,
     * supplicant events no longer push a detailed state.
     */
    protected final AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Armed for 45 000 ms by connect and connectWithPassword, and removed when a password is
     * requested or the service is destroyed.
     */
    protected Runnable timeoutRunnable = new TimeoutRunnable(this);
    protected WifiStateHandler wifiStateHandler;
    protected Handler handler = new Handler();
    /**
     * True from the moment tryConnect picks a matching network until CONNECTED is seen, a join
     * call fails, or connect starts over; while set, tryConnect only reports a pending attempt.
     */
    protected AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Handed to every WifiNetwork built from a saved configuration; onWifiStateChanged clears it
     * and detailedState whenever wifi is not enabled.
     */
    protected WifiInfo wifiInfo;
    protected NetworkInfo.DetailedState detailedState;
    protected WifiManager wifiManager;
    protected IntentFilter intentFilter;
    protected ConnectivityManager connectivityManager;
    private ScheduledExecutorService executor;
    private final IBinder binder = new WifiBinder(this);
    WifiConnectionListener listener;
    /**
     * The network picked by the last matching tryConnect; requestPassword and connectWithPassword
     * both act on it.
     */
    protected WifiNetwork currentNetwork;
    /**
     * Cleared only when updateConnectionState sees DISCONNECTED, which lets the next attempt
     * report a result again.
     */
    public AtomicBoolean resultSent = new AtomicBoolean();
    /**
     * Makes onStart fire on the first setListener call, or on the first one after stopConnecting,
     * rather than on every listener change.
     */
    private boolean started;
    final Object lock = new Object();

    /**
     * Codes sent here: 1 when the requested SSID is connected, 2 when the attempt timed out
     * (TimeoutRunnable), 3 when wifi is disabled, 4 when a connect call fails. Later results are
     * dropped until resultSent is cleared.
     */
    void sendResult(int result) {
        if (!resultSent.getAndSet(true)) {
            Intent i = new Intent("com.obnebex.gopro.ACTION_WIFI_RESULT");
            i.putExtra("extra-result", result);
            sendBroadcast(i);
        }
    }

    /**
     * Returns true when the requested SSID is already connected, or when a matching network was
     * found and a join was started or a password requested. Returns false when wifi is off, no
     * SSID is set, an attempt is already running, or no usable network matches.
     */
    private synchronized boolean tryConnect() {
        synchronized (lock) {

            if (!wifiManager.isWifiEnabled()) {
                // Unlike connect, this path broadcasts no result code; only the listener hears
                // that wifi is off.
                this.stopSelf();
                LOGGER.info("Wifi not connected");
                if (listener != null) {
                    listener.onWifiDisabled();
                }
                return false;
            }

            if (requestedSsid == null) {
                LOGGER.debug("No connection request");
                return false;
            }

            // A repeated scan or network broadcast during an attempt must not start a second join.
            if (connecting.get()) {
                LOGGER.debug("Connection attempt already started");

                if (listener != null) {
                    listener.onConnectionPending(requestedSsid);
                }

                return false;
            }

            if (!isConnectedToRequested()) {
                List<WifiNetwork> networks = scanNetworks();

                for (WifiNetwork network : networks) {
                    // Entries still holding Integer.MAX_VALUE as RSSI are never joined.
                    if (network.getRssi() == Integer.MAX_VALUE) {
                        continue;
                    }

                    final String ssid = network.getSsid();

                    // Exact, case-sensitive match; the first match in sort order wins, and the
                    // return below ends the loop.
                    if (ssid.equals(requestedSsid)) {
                        // Set before the join so broadcasts that arrive during it already see an
                        // attempt in progress.
                        connecting.set(true);
                        currentNetwork = network;
                        final WifiConfiguration configuration = network.getConfiguration();
                        if (configuration != null) {
                            // Success only means the join was started; result 1 comes later, from
                            // updateConnectionState, once CONNECTED is seen.
                            final boolean result = WifiUtils.connectToConfiguredNetwork(this, wifiManager, configuration, true);
                            if (!result) {
                                sendResult(4);
                                // Clearing the flag after a failure lets the next scan broadcast
                                // retry the same SSID, though resultSent stays set.
                                connecting.set(false);
                                LOGGER.warn("Error connecting to configured network");
                                this.stopSelf();
                            } else {
                                LOGGER.info("Connection to configured network established, waiting for callback");
                                this.stopSelf();
                            }
                        } else {
                            // A secured network with no saved configuration needs a password;
                            // connecting stays set, so scans do not retry in the meantime.
                            if (network.getSecurity() != WifiNetwork.SECURITY_NONE) {
                                requestPassword();
                            } else {
                                // An open network is joined with an empty password.
                                final boolean result = WifiUtils.connectToNewNetwork(this, wifiManager, network, "", 10);

                                if (!result) {
                                    sendResult(4);
                                    connecting.set(false);
                                    LOGGER.warn("Error connecting to new network");
                                    this.stopSelf();
                                } else {
                                    LOGGER.info("Connection to new network established, waiting for callback");
                                    this.stopSelf();
                                }
                            }
                        }

                        if (wifiManager.isWifiEnabled()) {
                            wifiStateHandler.resume();
                        }

                        return true;
                    }
                }

                // No usable network carries the requested SSID; while requestedSsid stays set, the
                // next scan broadcast tries again.
                return false;
            } else {
                // Reached when the device is already on the requested SSID, for example after a
                // second connect call for the network in use.
                sendResult(1);
                this.stopSelf();
                LOGGER.info("Already connected");

                if (listener != null) {
                    listener.onConnected(requestedSsid);
                }

                return true;
            }
        }
    }

    private void requestPassword() {
        // The timeout is stopped so the attempt can wait for user input; connectWithPassword arms
        // it again.
        handler.removeCallbacks(timeoutRunnable);

        LOGGER.debug("Requesting password for new network");

        Intent action = new Intent("com.obnebex.gopro.ACTION_REQUEST_PASSWORD");
        action.putExtra("extra-access-point", currentNetwork.getSsid());
        sendBroadcast(action);
    }

    /**
     * Notifies the listener and clears started so that the next setListener calls onStart again;
     * the requested SSID, the connecting flag and the timeout are left as they are.
     */
    public void stopConnecting() {
        if (listener != null) {
            listener.onStop();
        }

        started = false;
    }

    public void cancel() {
        stopConnecting();
    }

    /**
     * Only ENABLED resumes the state handler and returns early; every other state, including
     * unknown codes, clears the cached wifiInfo and detailedState and pauses the handler.
     */
    protected void onWifiStateChanged(int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
                LOGGER.debug("wifi state changed to DISABLING");
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                LOGGER.debug("wifi state changed to DISABLED");
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                LOGGER.debug("wifi state changed to ENABLING");
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                LOGGER.debug("wifi state changed to ENABLED");
                wifiStateHandler.resume();
                return;
        }
        wifiInfo = null;
        detailedState = null;
        wifiStateHandler.pause();
    }

    /**
     * Handles the wifi actions registered in onCreate; NETWORK_IDS_CHANGED matches no branch and
     * is ignored.
     */
    protected void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            onWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            LOGGER.debug("New scan results");
            tryConnect();
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            // -1 is the default when the broadcast has no error extra, so only an explicit
            // authentication error reaches the listener and triggers a new password request.
            int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
            if (error == WifiManager.ERROR_AUTHENTICATING) {
                LOGGER.info("Error during authenticating");
                if (listener != null) {
                    listener.onAuthError(requestedSsid);
                }

                if (connecting.get()) {
                    requestPassword();
                }
            }
            SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            // Supplicant states are turned into detailed states only until a connection is
            // reported; after that, or for invalid states, null is passed, which matches no state
            // below.
            if (!connected.get() && WifiUtils.isValidState(supplicantState)) {
                DetailedState detailedState = WifiInfo.getDetailedStateOf(supplicantState);
                updateConnectionState(detailedState);
            } else {
                updateConnectionState(null);
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            connected.set(networkInfo.isConnected());
            // Example: during an attempt the network reaches CONNECTED. tryConnect sees connecting
            // and only reports a pending attempt, then updateConnectionState(CONNECTED) clears the
            // flag and sends result 1.
            tryConnect();
            updateConnectionState(networkInfo.getDetailedState());
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            // RSSI changes carry no state; null only resumes the state handler when wifi is on.
            updateConnectionState(null);
        }
    }

    /**
     * Pauses the state handler while wifi is off or a connection is being set up (connecting,
     * authenticating, obtaining an address), and resumes it otherwise. CONNECTED ends a running
     * attempt: the flag is cleared even when a different SSID came up, but the result is sent only
     * for the requested one.
     */
    protected synchronized void updateConnectionState(DetailedState detailedState) {

        LOGGER.debug("Update connection state:" + (detailedState == null ? "null" : detailedState.name()));

        if (!wifiManager.isWifiEnabled()) {
            wifiStateHandler.pause();
        } else {
            if (detailedState == DetailedState.OBTAINING_IPADDR || detailedState == DetailedState.AUTHENTICATING
                    || detailedState == DetailedState.CONNECTING) {
                wifiStateHandler.pause();
            } else {
                wifiStateHandler.resume();
            }
            if (detailedState == DetailedState.CONNECTED) {
                // if a connection attempt was in progress:
                if (connecting.getAndSet(false)) {
                    final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // getSSID wraps a UTF-8 name in double quotes, so the quotes are stripped
                    // before the name is compared.
                    final String ssid = wifiInfo.getSSID();
                    final String name = WifiNetwork.removeDoubleQuotes(ssid);
                    // if the connected network is the requested one
                    if (name.equals(requestedSsid)) {
                        sendResult(1);
                        LOGGER.info("Connection state changed to requested network");
                        if (listener != null) {
                            listener.onConnected(requestedSsid);
                        }

                        this.stopSelf();
                    }
                }
            } else if (detailedState == DetailedState.DISCONNECTED) {
                resultSent.set(false);
                if (listener != null) {
                    // A plain disconnect is also reported to the listener through onWifiDisabled.
                    listener.onWifiDisabled();
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; the listener must not be null while started is false, because
     * onStart is called on it.
     */
    public void setListener(WifiConnectionListener listener) {
        this.listener = listener;
        if (!started) {
            this.listener.onStart();
            started = true;
        }
    }

    /**
     * Starts or restarts an attempt for requestedSsid, which must not be null. Example:
     * connect("A") while an attempt for "A" runs broadcasts result 3 directly, bypassing
     * resultSent, and keeps the current timeout. A different SSID resets the flag, arms 45 000 ms
     * and calls tryConnect.
     */
    public void connect(String requestedSsid) {
        synchronized (lock) {
            if (!wifiManager.isWifiEnabled()) {
                // Code 3 goes through sendResult here, so it is dropped if this attempt already
                // sent a result.
                sendResult(3);
                this.stopSelf();
                LOGGER.debug("Wifi not connected");
                return;
            }

            if (requestedSsid.equals(this.requestedSsid) && connecting.get()) {
                Intent i = new Intent("com.obnebex.gopro.ACTION_WIFI_RESULT");
                i.putExtra("extra-result", 3);
                sendBroadcast(i);
                return;
            }

            // A new SSID abandons the current attempt's flag and timeout, and a new 45 000 ms
            // timeout starts.
            connecting.set(false);
            this.requestedSsid = requestedSsid;
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 45000L);
        }

        // Runs after lock is released; tryConnect takes the instance monitor and then lock itself.
        tryConnect();
    }

    /**
     * Answers a password request for currentNetwork and does nothing if no network was picked. A
     * network with no saved configuration is added as new; a saved one is updated with the
     * password. The join result is ignored and the timeout is armed again, so a failure shows up
     * as the timeout result.
     */
    public void connectWithPassword(String password) {
        if (currentNetwork != null) {
            if (currentNetwork.getConfiguration() == null) {
                WifiUtils.connectToNewNetwork(getApplicationContext(), wifiManager, currentNetwork, password, 10);
            } else {
                WifiUtils.connectToConfiguredNetworkWithPassword(getApplicationContext(), wifiManager, currentNetwork.getConfiguration(), password, 10);
            }
            handler.postDelayed(timeoutRunnable, 45000L);
            LOGGER.info("Connection to new network established, waiting for callback");
        }
    }

    /**
     * True only when the active network is connected and available and the wifi connection info,
     * with quotes stripped, names requestedSsid; an empty SSID gives false.
     */
    public boolean isConnectedToRequested() {
        boolean result = false;
        final Context context = this.getApplicationContext();
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if ((networkInfo != null) && networkInfo.isConnected() && networkInfo.isAvailable()) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            String ssid = connectionInfo.getSSID();

            if (!TextUtils.isEmpty(ssid)) {
                final String name = WifiNetwork.removeDoubleQuotes(ssid);
                result = name.equals(requestedSsid);
            }
        }

        return result;
    }

    /**
     * Merges saved configurations and current scan results into one sorted list. Each scan result
     * updates every saved entry with the same SSID that accepts it. Only results that no entry
     * accepts become new entries, and these also go into the map, so a later result with the same
     * SSID can merge into them.
     */
    protected List<WifiNetwork> scanNetworks() {
        List<WifiNetwork> networks = new ArrayList<WifiNetwork>();

        // Create a multimap of ssid to network.
        NetworkMap map = new NetworkMap<WifiNetwork>(this);

        // Add configured networks to array.
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

        if (configuredNetworks != null) {
            for (WifiConfiguration configuration : configuredNetworks) {
                WifiNetwork network = new WifiNetwork(this, configuration);

                network.updateConnectionInfo(wifiInfo, detailedState);

                networks.add(network);
                map.put(network.getSsid(), network);
            }
        }

        // Add scan results to array.
        List<ScanResult> scanResults = wifiManager.getScanResults();

        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                // Ignore hidden and ad-hoc networks.
                if (result.SSID == null || result.SSID.length() == 0 || result.capabilities.contains("[IBSS]")) {
                    continue;
                }

                boolean found = false;
                // Check if this result matches a configuration.
                List<WifiNetwork> matches = map.getAll(result.SSID);

                for (WifiNetwork match : matches) {
                    if (match.updateFromScanResult(result)) {
                        found = true;
                    }
                }

                // Otherwise add it as a new network.
                if (!found) {
                    WifiNetwork network = new WifiNetwork(this, result);
                    networks.add(network);
                    map.put(network.getSsid(), network);
                }
            }
        }

        // Sort the networks.
        Collections.sort(networks);

        return networks;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

        wifiReceiver = new WifiBroadcastReceiver(this);

        // Setup wifi.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiStateHandler = new WifiStateHandler(wifiManager);
        wifiStateHandler.start();
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // The receiver is registered only after wifiManager and wifiStateHandler exist, because
        // the broadcast handlers use both.
        registerReceiver(wifiReceiver, intentFilter);

        executor = Executors.newSingleThreadScheduledExecutor();
        // Runs ScanRunnable on one background thread, first with no delay and then every 5
        // seconds.
        executor.scheduleAtFixedRate(new ScanRunnable(this), 0, 5, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered; the error is only
            // printed, so the rest of the cleanup still runs.
            unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeCallbacks(timeoutRunnable);
        wifiStateHandler.pause();
        // shutdownNow stops the 5-second schedule and interrupts a scan task that is running.
        executor.shutdownNow();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
