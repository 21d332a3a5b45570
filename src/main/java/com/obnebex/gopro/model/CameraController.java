/*
 * Keeps one process-wide controller that mirrors a connected camera's state and sends commands to
 * it. createInstance replaces that controller. initialize or setProtocolAndStart pick a protocol
 * generation, whose setProtocol builds a command sender and a connection through
 * CameraClientFactory; initialize then starts a background InitRunnable thread, and startPolling
 * runs a PollingTask every 500 ms. applySettings merges key/number pairs into settingValues,
 * pushes changed values into the DynamicSetting objects installed by setSettingGroups, and
 * re-applies the SettingsState constraints through refreshSettings. Most getters resolve keys
 * through keyMapper, so setKeyMapper has to run before them; changes reach listeners through
 * notifyObservers, setting relays and local broadcasts.
 */
package com.obnebex.gopro.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.wifi.GoProWifiManager;
import com.obnebex.gopro.camera.CameraClientFactory;
import com.obnebex.gopro.camera.CameraCommandBase;
import com.obnebex.gopro.api.CameraConnection;
import com.obnebex.gopro.camera.CommandFlag;
import com.obnebex.gopro.api.CameraApi;
import com.obnebex.gopro.api.CameraInfo;
import com.obnebex.gopro.api.CallbackAction;
import com.obnebex.gopro.api.response.AliasResolver;
import com.obnebex.gopro.api.response.LegacyStateFetcher;
import com.obnebex.gopro.handler.StatefulHandler;
import com.obnebex.gopro.model.camera.CameraMessageType;
import com.obnebex.gopro.model.camera.CameraCapability;
import com.obnebex.gopro.model.camera.CameraSettingDefaults;
import com.obnebex.gopro.model.camera.CameraMode;
import com.obnebex.gopro.model.camera.ModeCategory;
import com.obnebex.gopro.model.observable.CameraObservable;
import com.obnebex.gopro.model.observer.EnumSetListener;
import com.obnebex.gopro.model.settings.CameraService;
import com.obnebex.gopro.model.settings.CameraModeConflicts;
import com.obnebex.gopro.model.settings.DisplayHint;
import com.obnebex.gopro.model.settings.DynamicSetting;
import com.obnebex.gopro.model.settings.SettingsState;
import com.obnebex.gopro.model.settings.SettingOption;
import com.obnebex.gopro.model.settings.callbacks.SettingObserver;
import com.obnebex.gopro.recording.BatteryLevels;
import com.obnebex.gopro.recording.ProductNames;
import com.obnebex.gopro.recording.FormatUtils;
import com.obnebex.gopro.recording.TimeUtils;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Main class used for interfacing with a GoPro Camera
 *
 */
public class CameraController extends CameraObservable {
    static final Logger log = Logger.create("GoProCamera");
    /**
     * Singleton slot: null until createInstance runs, and replaced rather than reused on every
     * later call.
     */
    private static CameraController instance;
    /**
     * Modes the camera reports as enabled; setModes and getModes synchronize on the set itself.
     */
    private final EnumSet<CameraMode> enabledModes = EnumSet.noneOf(CameraMode.class);
    /**
     * Six broadcast handlers are built in the constructor, but only statusBroadcast,
     * powerBroadcast and reconnectBroadcast are also copied into the notifier fields that the
     * setters fire.
     */
    final IntentHandler readyBroadcast;
    final IntentHandler errorBroadcast;
    final IntentHandler statusBroadcast;
    final IntentHandler modeBroadcast;
    final IntentHandler powerBroadcast;
    final IntentHandler reconnectBroadcast;
    /**
     * Random identity for this controller; equals and hashCode use nothing else.
     */
    final String instanceId;
    /**
     * Pending init timeout callback; initialize replaces it, and stopInitTask and reset remove it
     * from handler.
     */
    DelayedCallback initTask;
    IntentHandler statusNotifier;
    IntentHandler powerNotifier;
    IntentHandler reconnectNotifier;
    ConnectionWatchDog connectionMonitor;
    StatefulHandler uiHandler;
    /**
     * The command sender and connection are rebuilt together by setProtocol. commandSender is null
     * until then, and only setPreviewMode checks for that.
     */
    CameraApi commandSender;
    CameraGeneration protocol;
    /**
     * Settings per display group in insertion order; the map also serves as the lock for replacing
     * groups and for registering setting listeners.
     */
    private final Map<DisplayHint, ArrayList<DynamicSetting>> settingsByGroup = new LinkedHashMap<DisplayHint, ArrayList<DynamicSetting>>();
    /**
     * Latest numeric value per key, seeded from CameraSettingDefaults and cleared by
     * setSettingGroups; an absent key reads as -1 in getSettingInt and false in isSettingTrue.
     */
    private final Map<String, Number> settingValues = CameraSettingDefaults.defaults();
    /**
     * Lock held while starting or stopping the poll scheduler.
     */
    private final Object syncLock = new Object();
    /**
     * Read-only wrappers for the current groups, constraint list and settings; findSetting
     * searches settingsView.
     */
    private Map<DisplayHint, ArrayList<DynamicSetting>> settingsByGroupView = new HashMap<DisplayHint, ArrayList<DynamicSetting>>();
    private List<SettingsState> settingListView = new ArrayList<SettingsState>();
    private Collection<DynamicSetting> settingsView = new ArrayList<DynamicSetting>();
    private EnumSet<CameraCapability> featureSet = EnumSet.noneOf(CameraCapability.class);
    /**
     * Service name to service record, refilled by setCameraServices and read by getServiceUrl.
     */
    private ConcurrentHashMap<String, CameraService> cameraServices = new ConcurrentHashMap<String, CameraService>();
    private Runnable pollRunnable;
    private ArrayList<SettingsState> settingList;
    private Context context;
    /**
     * cameraModel holds the value passed to setCameraModel, while reportedModel holds the one
     * passed to setCameraInfo.
     */
    private int cameraModel;
    private int reportedModel;
    /**
     * The remaining-capacity counters use 65535 to mean unknown, which the text getters show as
     * "-".
     */
    private long remainingPhotos;
    private long remainingVideo;
    private long remainingRecord;
    private long remainingTime;
    CameraConnection protocolHandler;
    Handler handler;
    private volatile CameraMode mode;
    private boolean initialized;
    private volatile boolean recording;
    private volatile boolean paused;
    private volatile boolean authenticated;
    private volatile boolean lowBattery;
    private volatile boolean cardFull;
    private volatile boolean cardMissing;
    private volatile boolean available;
    private volatile boolean flashing;
    /**
     * Translates aliases into protocol keys. getSettingInt, getSetting, the capture checks and the
     * status text call it without a null check, so it must be set first.
     */
    AliasResolver keyMapper;
    private volatile boolean outOfRange;
    private volatile boolean sleeping;
    private volatile boolean muted;
    private volatile boolean hero3;
    private String cameraSsid;
    private boolean preparing;
    private boolean resetting;
    private boolean powered;
    private String cameraName;
    private boolean cameraReady;
    private volatile boolean liveEnabled;
    private int bacPacBatteryLevel;
    private int batteryLevel;
    private String defaultIp;
    private String firmwareRaw;
    private String firmwareString;
    /**
     * Stored as long, but getFreeSpace and getTotalSpace narrow these to int.
     */
    private volatile long freeSpace;
    private volatile long totalSpace;
    String serial;
    private String deviceName;
    private int httpPort;
    private int rtspPort;
    private int apiPort;
    private VersionNumber firmwareVersion;
    private boolean dirty;
    private int rssi;
    private volatile String shortVersion;
    boolean busy;
    /**
     * Single-thread scheduler running pollRunnable; non-null only between startPolling and
     * stopPolling.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Sets defaults for every flag, port and counter, then builds the broadcast handlers, polling
     * task, initial connection and watchdog. new Handler() binds to the Looper of the constructing
     * thread, so createInstance has to run on a thread that has one.
     */
    private CameraController(Context context) {
        mode = CameraMode.Unknown;
        initialized = false;
        paused = false;
        flashing = false;
        sleeping = false;
        muted = false;
        lowBattery = false;
        outOfRange = false;
        cardFull = false;
        available = false;
        hero3 = false;
        preparing = false;
        resetting = false;
        powered = false;
        cameraReady = false;
        bacPacBatteryLevel = 0;
        batteryLevel = 0;
        defaultIp = "10.5.5.9";
        firmwareRaw = "";
        freeSpace = 0;
        totalSpace = 0;
        httpPort = 80;
        rtspPort = 8554;
        apiPort = 8080;
        rssi = 0;
        readyBroadcast = new BatteryLowHandler(this);
        errorBroadcast = new WifiLowHandler(this);
        statusBroadcast = new BatteryOkayHandler(this);
        modeBroadcast = new SecondaryBatteryLowListener(this);
        powerBroadcast = new WifiOkayHandler(this);
        reconnectBroadcast = new SecondaryBatteryOkListener(this);
        // The notifiers are fired by setBatteryLevel, setRssi and applySettings (for the secondary
        // battery key) respectively.
        statusNotifier = statusBroadcast;
        powerNotifier = powerBroadcast;
        reconnectNotifier = reconnectBroadcast;
        handler = new Handler();
        pollRunnable = new PollingTask(this);
        // The first connection is a LegacyStateFetcher; setProtocol closes and replaces it.
        protocolHandler = new LegacyStateFetcher(this);
        instanceId = UUID.randomUUID().toString();
        this.context = context;
        // Stays UNKNOWN until initialize or setProtocol picks a generation.
        this.protocol = CameraGeneration.UNKNOWN;
        this.connectionMonitor = new ConnectionWatchDog(context, this);
    }

    /**
     * Retrieves the current camera instance
     */
    public static CameraController getInstance() {
        // Null until createInstance has run once.
        return instance;
    }

    /**
     * Resets the previous instance, if any, and creates a new one bound to the application context
     */
    public static CameraController createInstance(Context context) {

        // The previous instance is reset and stops polling. Only the new instance is reachable
        // from getInstance afterwards.
        if (instance != null) {
            instance.reset();
            instance.stopPolling();
        }

        // Binding to the application context keeps the singleton from holding on to the caller's
        // Activity or Service.
        instance = new CameraController(context.getApplicationContext());
        return instance;
    }

    /**
     * Broadcasts the action of the given handler locally
     *
     * @param handler the handler providing the broadcast action
     */
    void initiateStatusNotification(IntentHandler handler) {
        // Only receivers registered with LocalBroadcastManager in this process get the intent,
        // which carries just the handler's action and no extras.
        Intent intent = new Intent(handler.getAction());
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Probes the camera up to three times, each time with a fresh CameraCommandBase status fetch.
     * A status with model number above 11 yields HAWAII, 11 or below LEGACY. A null status or an
     * unexpected exception waits i * 1500 ms and retries, so waits are 0, 1500 and 3000 ms before
     * HAWAII is returned as the fallback. The method blocks on network and sleep, so it belongs on
     * a background thread.
     */
    final CameraGeneration detectProtocol() {
        for (int i = 0; i < 3; i++) {
            try {
                CameraSettings settings = CameraClientFactory.createCommandBase(this).fetchStatus();

                if (settings != null)
                    return settings.getModelNumber() > 11 ? CameraGeneration.HAWAII : CameraGeneration.LEGACY;

                try {
                    log.info("Did not find back pack, retrying: " + i);
                    // An interrupt only cuts the wait short; Thread.sleep clears the interrupt
                    // flag and the exception is swallowed, so the loop carries on.
                    Thread.sleep(i * 1500);
                } catch (InterruptedException ignored) {

                }
            } catch (SocketTimeoutException | ConnectTimeoutException ignore) {
                // A connect or socket timeout ends probing at once with HAWAII instead of
                // retrying.
                return CameraGeneration.HAWAII;
            } catch (Exception e) {
                try {
                    log.info("Did not find back pack, retrying: " + i);
                    Thread.sleep(i * 1500);
                } catch (InterruptedException ignored) {

                }
            }
        }

        return CameraGeneration.HAWAII;
    }

    /**
     * Calls the callback's own cancel and also removes it from handler's queue in case it was
     * posted.
     */
    final void stopInitTask() {
        if (initTask != null) {
            initTask.cancel();
            handler.removeCallbacks(initTask);
        }
    }

    /**
     * Each call starts a new thread named camera-init running InitRunnable with the given request
     * id, timeout and target; the lock only serializes thread creation, not the runs themselves.
     */
    final synchronized void startInitThread(int requestId, int timeoutDuration, Handler handlerTarget) {
        Thread initializeThread = new Thread(new InitRunnable(this, handlerTarget, requestId, timeoutDuration),
                "camera-init");
        initializeThread.start();
    }

    /**
     * Keys with no matching DynamicSetting are skipped silently, so a value can live in
     * settingValues without any UI setting.
     */
    private void setSetting(String key, int value) {
        DynamicSetting setting = findSetting(key);
        if (setting != null) {
            setting.selectOptionById(value);
        }
    }

    /**
     * Parses the GoPro firmware version
     */
    private FirmwareVersion parseFirmwareVersion(String firmwareString) {
        // The regex [.] splits on literal dots. "A.B.5.7.2" gives shortVersion "A.B" and version
        // 5.7.2, "A.B.5.7" gives 5.7.0, and three or fewer parts return null. A non-numeric third,
        // fourth or fifth part makes Integer.parseInt throw NumberFormatException, and parts after
        // the fifth are ignored.
        String[] parts = TextUtils.split(firmwareString, "[.]");

        // The first two parts form the short version, followed by major, minor and an optional third number
        if (parts != null && parts.length != 0 && parts.length > 3) {
            FirmwareVersion firmwareVersion = new FirmwareVersion();
            firmwareVersion.shortVersion = parts[0] + "." + parts[1];
            int lastMajorVersion = Integer.parseInt(parts[2]);
            int lastMinorVersion = Integer.parseInt(parts[3]);
            int lastBlackVersion = (parts.length >= 5) ? Integer.parseInt(parts[4]) : 0;
            firmwareVersion.version = new VersionNumber(lastMajorVersion, lastMinorVersion, lastBlackVersion);
            return firmwareVersion;
        }

        return null;
    }

    /**
     * Find a setting by the root key
     */
    private DynamicSetting findSetting(String keyCode) {
        // Linear scan that returns the first setting whose key equals keyCode; TextUtils.equals
        // also matches two nulls.
        for (DynamicSetting setting : settingsView) {
            if (TextUtils.equals(setting.getKey(), keyCode))
                return setting;
        }
        return null;
    }

    public long getRemainingRecord() {
        return remainingRecord;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public String getFirmwareString() {
        return firmwareString;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Re-applies the setting constraints to every setting and notifies settings whose
     * available options changed
     */
    public void refreshSettings() {
        // Does nothing until setSettingList has supplied constraints. The group map is copied
        // first, so the outer loop does not walk settingsByGroup itself while setSettingGroups may
        // be clearing it.
        if (settingList != null) {
            for (ArrayList<DynamicSetting> settings : new HashMap<>(settingsByGroup).values()) {
                for (DynamicSetting setting : settings) {
                    // Options as they were before the constraints ran. Comparing against them
                    // means only settings whose options changed are notified and get their
                    // visibility recomputed.
                    ArrayList<SettingOption> original = setting.getAvailableOptions();

                    // Every SettingsState is applied to each setting in list order, and each sees
                    // the whole settingValues map.
                    for (SettingsState state : settingList) {
                        state.applyTo(setting, settingValues);
                    }

                    if (!original.equals(setting.getAvailableOptions())) {
                        setting.notifyAvailableOptionsChanged();
                        setting.updateVisibility();
                    }
                }
            }
        }
    }

    public CameraGeneration getProtocol() {
        return protocol;
    }

    public boolean is3DReady() {
        return isSettingTrue("camera_3D_ready");
    }

    public boolean isPreparing() {
        return preparing;
    }

    public boolean isResetting() {
        return resetting;
    }

    public boolean isDirty() {
        return dirty;
    }

    public EnumSet<CameraCapability> getFeatures() {
        return featureSet;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isFlashing() {
        return flashing;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public String getShortVersion() {
        return shortVersion;
    }

    public boolean isLowBattery() {
        return lowBattery;
    }

    public boolean isCardFull() {
        return cardFull;
    }

    public boolean isCardMissing() {
        return cardMissing;
    }

    /**
     * Marks the SD card as missing or unreadable
     */
    public void setCardError(boolean cardMissing) {
        this.cardMissing = cardMissing;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isPowered() {
        return powered;
    }

    /**
     * @return whether the camera reported itself ready
     */
    public boolean isCameraReady() {
        return cameraReady;
    }

    public boolean isOmCamera() {
        return isSettingTrue("camera/OM");
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean isLensOn() {
        return isSettingTrue("camera/LO");
    }

    public boolean hasLtp() {
        return featureSet.contains(CameraCapability.HAS_LTP);
    }

    /**
     * @return whether preview is available
     */
    public boolean isPreviewAvailable() {
        return isSettingTrue("is_preview_available");
    }

    public boolean isLiveEnabled() {
        return liveEnabled;
    }

    /**
     * Get the setting value safely
     *
     * @param key the key to search with
     * @return the int value, or -1 if the key is not present
     */
    public int getSettingInt(String key) {
        // Unlike isSettingTrue, this has no keyMapper guard. A stored 2.9 returns 2 because
        // intValue truncates, and a missing key returns -1, which is indistinguishable from a
        // stored -1.
        String keyCode = keyMapper.resolveFallback(key);
        if (!settingValues.containsKey(keyCode))
            return -1;

        return settingValues.get(keyCode).intValue();
    }

    public void setBacPacBatteryLevel(int bacPacBatteryLevel) {
        this.bacPacBatteryLevel = bacPacBatteryLevel;
    }

    /**
     * Clears any earlier init run before starting a new one. It stops the old init task, drops
     * queued messages with this requestId from the old UI handler, and installs a new
     * CameraMessageHandler and DelayedCallback for handlerTarget. Each branch then calls
     * setProtocol with the current generation, which resets state and rebuilds sender and
     * connection, and starts the init thread.
     */
    public synchronized void initialize(int requestId, int timeoutDuration, Handler handlerTarget) {
        log.info("Initializing camera");

        stopInitTask();

        if (uiHandler != null)
            uiHandler.removeMessages(requestId);

        uiHandler = new CameraMessageHandler(this, handlerTarget);
        initTask = new DelayedCallback(requestId, timeoutDuration, handlerTarget, this);

        switch (protocol) {
            case LEGACY:
                setProtocol(CameraGeneration.LEGACY);
                startInitThread(requestId, timeoutDuration, handlerTarget);
                break;
            case HAWAII:
                // After setProtocol, whose reset lets the old fetcher clear the model.
                setProtocol(CameraGeneration.HAWAII);
                setCameraModel(12);
                startInitThread(requestId, timeoutDuration, handlerTarget);
                break;
            // UNKNOWN and any other value keep the protocol UNKNOWN, so the clients are built for
            // an undetermined generation.
            case UNKNOWN:
            default:
                setProtocol(CameraGeneration.UNKNOWN);
                startInitThread(requestId, timeoutDuration, handlerTarget);
                break;
        }
    }

    public void setRemainingPhotos(long remainingPhotos) {
        this.remainingPhotos = remainingPhotos;
    }

    public void sendCommand(CallbackAction task, Handler handler) {
        // Returns at once; completion handling belongs to CommandAsyncTask and the given handler.
        new CommandAsyncTask(this, handler, task).execute(task);
    }

    public void setKeyMapper(AliasResolver keyMapper) {
        this.keyMapper = keyMapper;
    }

    public void setMode(CameraMode mode) {
        this.mode = mode;
    }

    public CameraMode getMode() {
        return mode;
    }

    /**
     * A registration the observable rejects with IllegalStateException is logged instead of
     * thrown.
     */
    public void addCameraObserver(EnumSetListener<CameraMessageType> observer) {
        try {
            super.registerObserver(observer);
        } catch (IllegalStateException e) {
            log.warn(e.getMessage());
        }
    }

    /**
     * Unregisters the relay for the given listener from the settings
     *
     * @param listener the listener whose relay is removed
     */
    public void removeSettingsListener(final SettingObserver listener, Handler callbackHandler) {

        // A fresh SettingsListenerRelay is built for the lookup, as in addSettingsListener. A
        // rejection is logged per setting, so one failure does not stop the rest of the loop.
        if (listener != null) {
            SettingsListenerRelay relay = new SettingsListenerRelay(this, listener, callbackHandler);
            synchronized (settingsByGroup) {
                for (ArrayList<DynamicSetting> settings : settingsByGroup.values()) {
                    for (DynamicSetting setting : settings) {
                        try {
                            setting.unregisterObserver(relay);
                        } catch (IllegalStateException e) {
                            log.warn(e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * reset runs first while the old protocolHandler is still installed, so that handler is reset
     * and then closed before it is replaced. The field is assigned before the factory calls so the
     * controller passed to CameraClientFactory already carries the new generation.
     */
    public void setProtocol(CameraGeneration protocol) {
        reset();
        this.protocol = protocol;

        if (protocolHandler != null) {
            protocolHandler.close();
        }

        this.protocol = protocol;
        this.commandSender = CameraClientFactory.createClient(this);
        this.protocolHandler = CameraClientFactory.createConnection(this);

        // Tags crash reports with the active protocol name.
        com.crashlytics.android.Crashlytics.setString("protocol", this.protocol.name());
    }

    /**
     * Stores identity data and tags crash reports; the model goes to reportedModel and leaves
     * cameraModel untouched.
     */
    public void setCameraInfo(String serial, String ssid, int cameraModel, String firmwareString) {
        this.serial = serial;
        this.cameraSsid = ssid;
        this.reportedModel = cameraModel;
        this.firmwareString = firmwareString;
        com.crashlytics.android.Crashlytics.setString("firmware_version", firmwareString);
        com.crashlytics.android.Crashlytics.setString("camera_ssid", ssid);
    }

    public void setSettingFlag(String key, boolean enabled) {
        // Booleans are stored as 1 and 0 so isSettingTrue reads them back. The key is stored
        // exactly as given, without keyMapper resolution.
        settingValues.put(key, enabled ? 1 : 0);
    }

    /**
     * A null list leaves settingListView unchanged but sets settingList to null, which turns
     * refreshSettings into a no-op.
     */
    public void setSettingList(ArrayList<SettingsState> settingList) {
        this.settingList = settingList;
        if (settingList != null) {
            this.settingListView = Collections.unmodifiableList(settingList);
        }
    }

    /**
     * Notifies the registered observers about changed camera state
     *
     * @param event the set of changes
     */
    public void notifyObservers(EnumSet<CameraMessageType> event) {
        // Each listener runs on the calling thread while the mObservers lock is held, and every
        // listener receives the same EnumSet instance.
        synchronized (mObservers) {
            for (EnumSetListener<CameraMessageType> observer : mObservers)
                observer.onSelectionChanged(event);
        }
    }

    public void setCameraServices(Map<String, CameraService> services) {
        // Clear followed by putAll is two steps, so a concurrent reader can briefly see an empty
        // map.
        this.cameraServices.clear();
        this.cameraServices.putAll(services);
    }

    /**
     * Set the list of grouped settings.
     *
     * @param settings     the settings organized by category
     * @param settingValue the settings lists
     */
    public void setSettingGroups(Map<DisplayHint, ArrayList<DynamicSetting>> settings,
                                 Collection<DynamicSetting> settingValue) {
        // A null settings map leaves the groups empty. settingValue must be non-null because
        // Collections.unmodifiableCollection rejects null. Relays added by addSettingsListener
        // stay on the old DynamicSetting objects; this method registers none on the new ones.
        synchronized (settingsByGroup) {
            this.settingsByGroup.clear();
            if (settings != null)
                this.settingsByGroup.putAll(settings);
            this.settingsByGroupView = Collections.unmodifiableMap(settingsByGroup);

            this.settingsView = Collections.unmodifiableCollection(settingValue);
            // Clearing the cached values makes the next applySettings batch treat every key as
            // new, so every DynamicSetting gets its value again.
            this.settingValues.clear();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Each capture category maps to one alias resolved through keyMapper and counts as enabled
     * when that value is above zero; categories other than the three listed give false.
     */
    public boolean isCaptureEnabled(ModeCategory captureType) {
        boolean enabled = false;
        String key;
        switch (captureType) {
            case Video:
                key = keyMapper.resolveFallback("10");
                enabled = isSettingTrue(key);
                break;
            case Photo:
                key = keyMapper.resolveFallback("21");
                enabled = isSettingTrue(key);
                break;
            case Multishot:
                key = keyMapper.resolveFallback("34");
                enabled = isSettingTrue(key);
                break;
            default:
                enabled = false;
                break;
        }

        return enabled;
    }

    /**
     * Resolves the name with resolveAny, unlike the getters' resolveFallback, then sends the
     * integer as a setting value.
     */
    public boolean sendSettingValue(String name, int value) {
        String key = keyMapper.resolveAny(name);
        Boolean result = commandSender.setSetting(key, value);
        return result;
    }

    public boolean sendSettingText(String key, String value) {
        return sendSettingWithFlag(key, value, CommandFlag.FLAG_NONE);
    }

    /**
     * A null value sends the key as a bare command, which is how sendSettingCommand works;
     * otherwise the text is sent with the given flag.
     */
    public boolean sendSettingWithFlag(String name, String value, CommandFlag flag) {
        String key = keyMapper.resolveAny(name);
        Boolean result;
        if (value != null) {
            result = commandSender.sendValue(key, value, flag);
        } else {
            result = commandSender.sendCommand(key);
        }

        return result;
    }

    /**
     * Used for updating state of the camera setting when they change
     */
    public boolean applySettings(HashMap<String, Number> values, EnumSet<CameraMessageType> events) {
        // A key not yet in settingValues always counts as an update and is pushed to its DynamicSetting.
        // An existing key counts only when its int value differs, so a change only in the fraction
        // is ignored. setSettingGroups clears settingValues, so after it every incoming key takes
        // this first-seen path.
        boolean updated = false;
        // Example: with camera/CM stored as 1, an incoming 2 stores the new value and adds Mode to
        // events but skips setSetting for that key; with 5 stored, an incoming 5.8 is ignored
        // because both truncate to 5. The caller's events set is filled in place.
        for (String key : values.keySet()) {
            if (!settingValues.containsKey(key)) {
                settingValues.put(key, values.get(key));
                setSetting(key, values.get(key).intValue());
                updated = true;

                // On first sight the battery key also sets batteryLevel, fires statusNotifier and
                // feeds the battery-level setting, besides its own setting.
                if (key.equals("bacpac/blx")) {
                    setBatteryLevel(values.get(key).intValue());
                    setSetting("GPCAMERA_BATTERY_LEVEL_ID", values.get(key).intValue());
                    events.add(CameraMessageType.BatteryLevels);
                    updated = true;
                }
            } else {
                if (settingValues.get(key).intValue() != values.get(key).intValue()) {
                    settingValues.put(key, values.get(key));

                    if (key.equals("bacpac/blx")) {
                        setBatteryLevel(values.get(key).intValue());
                        setSetting("GPCAMERA_BATTERY_LEVEL_ID", values.get(key).intValue());
                        events.add(CameraMessageType.BatteryLevels);
                        updated = true;
                    } else if (key.equals("camera/CM")) {
                        events.add(CameraMessageType.Mode);
                        updated = true;
                    } else if (key.equals("ota_cancelled")) {
                        events.add(CameraMessageType.OtaCancelled);
                        updated = true;
                    } else if (key.equals("secondary_camera_battery_level")) {
                        reconnectNotifier.handle();
                    } else {
                        setSetting(key, values.get(key).intValue());
                        updated = true;
                    }
                    updated = true;
                }
            }
        }

        // The constraint pass runs once per batch and only when something changed, instead of once
        // per key.
        if (updated) {
            refreshSettings();
        }

        return updated;
    }

    public boolean isPreviewRunning() {
        return isSettingTrue("is_preview_active");
    }

    /**
     * @return displays currently selected settings
     */
    public String getStatusText() {
        // For video, display values "X", "Y" and "30" of the settings behind aliases 2, 4 and 3
        // give "X Y, 30fps"; "60 FPS" is left as is because the fps check ignores case. A missing
        // setting is skipped, so without the first one the text starts with a space. Photo and
        // multishot show only alias 17, and other categories give "".
        ModeCategory category = mode.getCategory();
        String status = "";

        switch (category) {
            case Video:
                DynamicSetting record = getSetting(keyMapper.resolveFallback("2"));
                StringBuilder builder = new StringBuilder();
                if (record != null) {
                    builder.append(record.getDisplayValue());
                }

                record = getSetting(keyMapper.resolveFallback("4"));
                if (record != null) {
                    builder.append(" ").append(record.getDisplayValue());
                }

                record = getSetting(keyMapper.resolveFallback("3"));
                if (record != null) {
                    builder.append(", ").append(record.getDisplayValue());

                    if (!record.getDisplayValue().toLowerCase().contains("fps")) {
                        builder.append("fps");
                    }
                }

                status = builder.toString();
                break;
            case Photo:
            case Multishot:
                record = getSetting(keyMapper.resolveFallback("17"));
                if (record != null) {
                    status = record.getDisplayValue();
                }
                break;
        }
        return status;
    }

    /**
     * @return the remaining value for the current mode, or "-" if it is unknown
     */
    public String getRemainingText() {
        String remaining = "";

        switch (mode.getCategory()) {
            case Video:
                // 65535 marks an unknown value and is shown as "-"; categories other than video
                // and the two photo ones give an empty string.
                remaining = (getRemainingTime() == 65535) ? "-"
                        : String.valueOf(getRemainingTime());
                break;
            case Photo:
            case Multishot:
                remaining = (getRemainingVideo() == 65535) ? "-" : String
                        .valueOf(getRemainingVideo());
                break;
        }

        return remaining;
    }

    /**
     * @return the remaining recording time formatted as a duration for video modes, or the
     * remaining photos otherwise; "-" if unknown
     */
    public String getRemainingTimeText() {
        String remaining = "";

        switch (mode.getCategory()) {
            case Video:
                // Video formats remainingRecord through TimeUtils.formatDuration, while the photo
                // categories show the plain remainingPhotos count.
                remaining = (getRemainingRecord() == 65535) ? "-"
                        : TimeUtils.formatDuration(getRemainingRecord());
                break;
            case Photo:
            case Multishot:
                remaining = (getRemainingPhotos() == 65535) ? "-" : String
                        .valueOf(getRemainingPhotos());
                break;
        }

        return remaining;
    }

    /**
     * @return whether capturing is enabled for the current mode
     */
    public boolean canCapture() {
        return isCaptureEnabled(mode.getCategory());
    }

    /**
     * @return whether the camera is neither flagged available nor reporting an SD card error
     */
    public boolean isReady() {
        return !isAvailable() && !hasSdError();
    }

    public boolean hasSdError() {
        // outOfRange is the newer cameras' SD card error (status 33), is_sderror the older ones'.
        return outOfRange || isSettingTrue("is_sderror");
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isRecordingMode() {
        return isCaptureSupported(mode.getCategory());
    }

    public boolean isVideoMode() {
        // Seven modes count as video here, among them ContinuousShot and the lapse modes; this
        // test does not look at mode.getCategory().
        return mode.equals(CameraMode.VideoPlusPhoto) || mode.equals(CameraMode.Video)
                || mode.equals(CameraMode.ContinuousShot) || mode.equals(CameraMode.VideoTimeLapse)
                || mode.equals(CameraMode.TimeLapse) || mode.equals(CameraMode.NightLapse) || mode.equals(CameraMode.Looping);
    }

    /**
     * @return whether the video mode is supported
     */
    public boolean isVideoEnabled() {
        // The answer comes from sending resetProtune for Video, so calling this issues a command
        // to the camera.
        return resetProtune(CameraMode.Video);
    }

    /**
     * Sends the current date and time, five seconds ahead, to the camera
     *
     * @return whether the date and time were successfully set
     */
    public boolean syncDateTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat date = new SimpleDateFormat("yy", Locale.US);
        // The two-digit year is taken before the five seconds are added, and milliseconds are
        // zeroed so the shifted time is whole seconds.
        int year = Integer.parseInt(date.format(cal.getTime()));
        cal.add(Calendar.SECOND, 5);
        cal.set(Calendar.MILLISECOND, 0);

        /*
         * Month value is 0-based. e.g., 0 for January.
         */
        String dateValue = String.format("%%%02x%%%02x%%%02x%%%02x%%%02x%%%02x", year,
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));

        // Each of the six fields becomes "%" plus two lowercase hex digits, e.g. month 12 gives
        // %0c and minute 59 gives %3b, so the value is 18 characters long.
        return sendDateTime(dateValue);
    }

    /**
     * Called when a disconnection occurred
     */
    public void reset() {
        // Only connection-specific fields and three flags are cleared. Serial, mode, protocol,
        // recording state and the other setting values survive a reset.
        cameraName = null;
        cameraSsid = null;
        powered = false;
        resetting = false;
        cameraReady = false;
        preparing = false;
        // Preview returns to not active but available and camera/LL to 0, each written under its
        // literal key.
        setSettingFlag("is_preview_active", false);
        setSettingFlag("is_preview_available", true);
        setSettingFlag("camera/LL", false);
        firmwareVersion = null;
        firmwareRaw = "";

        // The current connection is reset but kept; only setProtocol replaces it.
        if (protocolHandler != null)
            protocolHandler.reset();

        if (initTask != null)
            handler.removeCallbacks(initTask);

        // Stopping the watchdog here means a reconnect has to start it again through code outside
        // reset.
        if (connectionMonitor != null)
            connectionMonitor.stop();
    }

    /**
     * Starts polling the GoPro
     */
    public synchronized void startPolling() {
        // Any running scheduler is shut down with interruption before a new one starts, so only
        // one poll loop exists. With fixed delay and no initial delay, the first poll runs at once
        // and each later one starts 500 ms after the previous finished, so slow polls never
        // overlap.
        synchronized (syncLock) {
            if (scheduler != null) {
                scheduler.shutdownNow();
            }

            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(this.pollRunnable, 0, 500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stops polling the GoPro
     */
    public synchronized void stopPolling() {
        synchronized (syncLock) {
            if (scheduler != null) {
                // shutdownNow interrupts a poll in progress; nulling the field makes repeated
                // stopPolling calls harmless.
                scheduler.shutdownNow();
                scheduler = null;
            }
        }
    }

    /**
     * @return whether the device is one of the GoPro Hero Cameras
     */
    public boolean isHero() {
        // Reads the cached deviceName without calling getDeviceName, so it matches only after that
        // getter has filled it, or when hero3 is set.
        return TextUtils.equals("goprohero", deviceName) || hero3;
    }

    /**
     * Retrieves the settings grouped by category
     *
     * @return the grouped settings
     */
    public Map<DisplayHint, ArrayList<DynamicSetting>> getSettingGroups() {
        // Returns the backing map itself rather than settingsByGroupView, so callers see later
        // replacements and should not modify it.
        return settingsByGroup;
    }

    /**
     * Picks a group id from the mode category, with the photo group as fallback, and takes the
     * first group in insertion order with that id. It returns that group's visible settings that
     * CameraModeConflicts does not flag for the current mode, in a new list that is empty when no
     * group matches.
     */
    public List<DynamicSetting> getSettingsForMode() {
        String grp;
        ModeCategory category = getMode().getCategory();
        switch (category) {
            case Multishot:
                grp = "GPCAMERA_GROUP_MULTI_SHOT";
                break;
            case Photo:
                grp = "GPCAMERA_GROUP_PHOTO";
                break;
            case Video:
                grp = "GPCAMERA_GROUP_VIDEO";
                break;
            default:
                grp = "GPCAMERA_GROUP_PHOTO";
                break;
        }

        List<DynamicSetting> list = new ArrayList<DynamicSetting>();

        for (DisplayHint settingGroup : settingsByGroup.keySet()) {
            if (!settingGroup.getId().equals(grp))
                continue;

            for (DynamicSetting setting : settingsByGroup.get(settingGroup)) {
                if (!setting.isVisible())
                    continue;

                String key = setting.getKey();

                if (!CameraModeConflicts.isConflicting(mode, key)) {
                    list.add(setting);
                }
            }
            // Only the first group with the matching id is used.
            break;
        }

        return list;
    }

    public List<SettingsState> getSettingList() {
        return settingList;
    }

    public AliasResolver getKeyMapper() {
        return keyMapper;
    }

    /**
     * Retrieves the GoPro model setting
     *
     * @return the specified setting
     */
    public DynamicSetting getSetting(String key) {
        // Resolves the alias first, so either an alias or a protocol key can be passed; requires
        // keyMapper.
        String keyCode = keyMapper.resolveFallback(key);
        return findSetting(keyCode);
    }

    /**
     * Retrieves the modes enabled on the camera
     *
     * @return an unmodifiable view of the enabled modes
     */
    public Set<CameraMode> getModes() {
        // The wrapper is a live view: later setModes calls change what callers see, and the lock
        // only covers creating it.
        synchronized (enabledModes) {
            return Collections.unmodifiableSet(enabledModes);
        }
    }

    public void setBatteryLevel(int state) {
        // statusNotifier is statusBroadcast as set in the constructor.
        batteryLevel = state;
        statusNotifier.handle();
    }

    public void setRemainingVideo(long remainingVideo) {
        this.remainingVideo = remainingVideo;
    }

    public void removeCameraObserver(EnumSetListener<CameraMessageType> observer) {
        try {
            // Unlike addCameraObserver, a rejected removal is swallowed without logging.
            super.unregisterObserver(observer);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Registers a relay for the given listener on every setting
     *
     * @param listener the listener that gets called when changes occur to settings
     */
    public void addSettingsListener(final SettingObserver listener, Handler callbackHandler) {

        // Registers a new relay on each setting present right now; settings installed later by
        // setSettingGroups are not covered, so the listener has to be added again after that. A
        // rejected registration is logged and the loop continues.
        if (listener != null) {
            SettingsListenerRelay relay = new SettingsListenerRelay(this, listener, callbackHandler);
            synchronized (settingsByGroup) {
                for (ArrayList<DynamicSetting> settings : settingsByGroup.values()) {
                    for (DynamicSetting setting : settings) {
                        try {
                            setting.registerObserver(relay);
                        } catch (IllegalStateException e) {
                            log.warn("Observer already registered");
                        }
                    }
                }
            }
        }
    }

    /**
     * Set the Enabled modes from the camera
     */
    public void setModes(EnumSet<CameraMode> modes) {
        // The contents are replaced in place, so views already returned by getModes reflect the
        // new modes.
        synchronized (enabledModes) {
            enabledModes.clear();
            enabledModes.addAll(modes);
        }
    }

    public void setPreparing(boolean state) {
        preparing = state;
    }

    public boolean resetProtune(CameraMode mode) {
        return commandSender.resetProtune(mode);
    }

    /**
     * Retrieves whether capturing is supported for the given category
     */
    public boolean isCaptureSupported(ModeCategory captureType) {
        // Same scheme as isCaptureEnabled but with aliases 9, 20 and 33; isRecordingMode applies
        // it to the current mode.
        boolean enabled = false;
        String key;
        switch (captureType) {
            case Video:
                key = keyMapper.resolveFallback("9");
                enabled = isSettingTrue(key);
                break;
            case Photo:
                key = keyMapper.resolveFallback("20");
                enabled = isSettingTrue(key);
                break;
            case Multishot:
                key = keyMapper.resolveFallback("33");
                enabled = isSettingTrue(key);
                break;
            default:
                enabled = false;
                break;
        }

        return enabled;
    }

    /**
     * setProtocol always runs, resetting state and rebuilding clients. The connection is
     * initialized, and true returned, only when Wi-Fi is connected and the protocol is not
     * UNKNOWN.
     */
    public boolean setProtocolAndStart(CameraGeneration protocol) {
        setProtocol(protocol);

        if (GoProWifiManager.getInstance().isConnectedToWifi() && protocol != CameraGeneration.UNKNOWN) {
            protocolHandler.initialize();
            return true;
        }

        return false;
    }

    /**
     * Sends a new Wi-Fi name and password to the camera
     *
     * @param password the new Wi-Fi password
     * @return whether sending was successful
     */
    public boolean setWifiCredentials(String ssid, String password) {
        Boolean result = commandSender.setWifiCredentials(ssid, password);
        return result;
    }

    /**
     * Deletes a file on the camera's card
     *
     * @return whether the camera deleted the file
     */
    public boolean deleteFile(String path) {
        // Both command senders are CameraCommandBase clients.
        CameraCommandBase sender = (CameraCommandBase) commandSender;
        // Waits up to 5000 ms for DeleteFileCommand; a sender of another type would make the cast
        // throw ClassCastException.
        boolean result = sender.executeWithTimeout(new DeleteFileCommand(this, path), 5000);
        return result;
    }

    public int getCameraModel() {
        return cameraModel;
    }

    public int getBacPacBatteryLevel() {
        return bacPacBatteryLevel;
    }

    /**
     * Also tags crash reports and sends a timed analytics event labelled with the product codename
     * for this model.
     */
    public void setCameraModel(int cameraModel) {
        this.cameraModel = cameraModel;
        com.crashlytics.android.Crashlytics.setInt("camera_model", cameraModel);
        EventTracker.getInstance().trackActionLabelTimed(Category.Connection, Action.Camera,
                ProductNames.getProductCodename(cameraModel), cameraModel);
    }

    /**
     * @return the state of the camera
     */
    public int getCameraState() {
        // getCameraState and getCameraStatus both read camera/CS and return -1 when it is absent.
        return getSettingInt("camera/CS");
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    /**
     * Stores the caller's set as given, so later changes to that set show through getFeatures and
     * hasLtp.
     */
    public void setFeatures(EnumSet<CameraCapability> hasLtp) {
        this.featureSet = hasLtp;
    }

    public void setResetting(boolean resetting) {
        this.resetting = resetting;
    }

    public boolean selectMode(CameraMode mode) {
        // The current mode counts as selected without asking the command sender.
        return getMode().equals(mode) ? true : commandSender.selectMode(mode);
    }

    /**
     * Checks whether a setting is present with a value greater than zero
     *
     * @return whether the camera setting is set
     */
    public boolean isSettingTrue(String key) {
        // Without a keyMapper the lookup uses the literal key NOT_VALID, so the result is false
        // unless a value is stored under that key. Values 1 or 2.5 give true; 0, -1 and 0.9 give
        // false because intValue truncates toward zero.
        String keyCode = "NOT_VALID";

        if (keyMapper != null) {
            keyCode = keyMapper.resolveFallback(key);
        }

        if (!settingValues.containsKey(keyCode))
            return false;

        return settingValues.get(keyCode).intValue() > 0;
    }

    public String getCameraSsid() {
        return cameraSsid;
    }

    public String getServiceUrl(String service) {
        // A name that is not present makes get return null, and the field access then throws
        // NullPointerException.
        return cameraServices.get(service).url;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
        // The value is stored before powerNotifier fires, so its receivers can read the new RSSI.
        powerNotifier.handle();
    }

    public void setRemainingRecord(long remainingRecord) {
        this.remainingRecord = remainingRecord;
    }

    public void setDirty(boolean state) {
        dirty = state;
    }

    public int getBatteryState() {
        // BatteryLevels derives a state code from this controller, and getBatteryStateText turns
        // that code into text.
        return BatteryLevels.getBatteryLevel(this);
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void setCameraSsid(String ssid) {
        com.crashlytics.android.Crashlytics.setString("camera_ssid", ssid);
        this.cameraSsid = ssid;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        // Equality rests on instanceId alone, matching hashCode.
        return instanceId.equals(((CameraController) o).instanceId);
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        com.crashlytics.android.Crashlytics.setString("firmware_version", firmwareVersion);
        // The raw string is kept even when parsing yields no version.
        firmwareRaw = firmwareVersion;
        FirmwareVersion version = parseFirmwareVersion(firmwareVersion);
        // A string of fewer than four parts gives no version.
        this.firmwareVersion = version != null ? version.version : null;
        this.shortVersion = version != null ? version.shortVersion : null;
    }

    public void setFlashing(boolean flashing) {
        this.flashing = flashing;
    }

    public String getBatteryStateText() {
        String status;

        // Codes 1 to 4 select low, half, full and charging; every other code, including 0 and
        // negatives, shows the empty text.
        int state = getBatteryState();
        switch (state) {
            case 1:
                status = context.getString(R.string.battery_low);
                break;
            case 2:
                status = context.getString(R.string.battery_half);
                break;
            case 3:
                status = context.getString(R.string.battery_full);
                break;
            case 4:
                status = context.getString(R.string.battery_charging);
                break;
            default:
                status = context.getString(R.string.battery_empty);
                break;
        }

        return status;
    }

    /**
     * Sets the camera name; this is NOT the same as the WifiNetwork SSID
     */
    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public String getFirmwareRaw() {
        return firmwareRaw;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setLowBattery(boolean lowBattery) {
        this.lowBattery = lowBattery;
    }

    @Override
    public int hashCode() {
        return instanceId.hashCode();
    }

    public VersionNumber getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setCardFull(boolean cardFull) {
        this.cardFull = cardFull;
    }

    public int getCameraStatus() {
        return getSettingInt("camera/CS");
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean sendSettingCommand(String key) {
        return sendSettingText(key, null);
    }

    public VersionNumber getBacpacVersion() {
        // Missing parts read as -1 from getSettingInt, giving -1.-1.0 when neither key is present.
        return new VersionNumber(getSettingInt("dual_hero_bacpac_major_version"),
                getSettingInt("dual_hero_bacpac_minor_version"), 0);
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
    }

    public boolean sendDateTime(String dateValue) {
        // Resolves a named alias with resolveAlias, unlike the getters' resolveFallback.
        return commandSender.sendValue(keyMapper.resolveAlias("GPCAMERA_SET_DATE_AND_TIME_ID"), dateValue,
                CommandFlag.FLAG_NONE);
    }

    public Map<String, Number> getSettingValues() {
        synchronized (settingValues) {
            // Returns a copy, so callers can iterate it while applySettings keeps writing to the
            // original.
            return new HashMap<>(settingValues);
        }
    }

    public void setCameraReady(boolean cameraReady) {
        this.cameraReady = cameraReady;
    }

    /**
     * Sends a new name to the camera as a length-prefixed encoded value and, on success,
     * stores it and notifies the observers
     */
    public boolean renameCamera(String name) {
        // The prefix is the character count as two hex digits, so a 16-character name gives %10
        // before the URL-encoded name; it counts characters, not encoded bytes.
        String value = "%" + String.format(Locale.US, "%02x", name.length())
                + FormatUtils.urlEncode(name);
        boolean result = commandSender.sendValue(keyMapper.resolveAlias("GPCAMERA_INFO_NAME_ID"), value,
                CommandFlag.FLAG_NONE);
        // Only a successful send updates cameraName and notifies observers with the name and
        // archive events.
        if (result) {
            setCameraName(name);
            notifyObservers(EnumSet.of(CameraMessageType.CameraName, CameraMessageType.ArchiveCamera));
        }
        return result;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /**
     * The camera's address: the system property camera.address when set, else 10.5.5.9
     */
    public String getDefaultIp() {
        return System.getProperty("camera.address", defaultIp);
    }

    public void setLiveEnabled(boolean liveEnabled) {
        this.liveEnabled = liveEnabled;
    }

    public int getLensState() {
        return getSettingInt("camera/LO");
    }

    public void setOutOfRange(boolean outOfRange) {
        this.outOfRange = outOfRange;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    @Override
    public void registerObserver(EnumSetListener<CameraMessageType> observer) {
        // Routes inherited registration through addCameraObserver, so rejections are logged
        // instead of thrown.
        addCameraObserver(observer);
    }

    /**
     * Returns the value stored as remaining photos. The value will be 0xFFFF if it
     * can't be determined.
     *
     * @return the remaining photos
     */
    public long getRemainingPhotos() {
        return remainingPhotos;
    }

    public void setHero3(boolean hero3) {
        this.hero3 = hero3;
    }

    public long getRemainingVideo() {
        return remainingVideo;
    }

    @Override
    public void unregisterObserver(EnumSetListener<CameraMessageType> observer) {
        // Routes inherited removal through removeCameraObserver, so rejections are swallowed.
        removeCameraObserver(observer);
    }

    public int getTotalSpace() {
        // The long is narrowed to int by the cast.
        return (int) totalSpace;
    }

    public int getFreeSpace() {
        return (int) freeSpace;
    }

    /**
     * Retrieves the network HTTP port for the GoPro
     *
     * @return the HTTP port
     */
    public int getHttpPort() {
        return httpPort;
    }

    public int getSecondaryBatteryLevel() {
        return getSettingInt("secondary_camera_battery_level");
    }

    /**
     * Lazily reads the device name from the command sender and caches it
     */
    public String getDeviceName() {
        // The name is cached only once it is non-empty. If the sender is not a CameraInfo, nothing
        // is cached, "" is returned, and the lookup is tried again on the next call.
        if (TextUtils.isEmpty(deviceName)) {
            if (commandSender instanceof CameraInfo) {
                String value = ((CameraInfo) commandSender).getSerial();
                deviceName = FormatUtils.urlEncode(value);
            }
        }

        return deviceName == null ? "" : deviceName;
    }

    public boolean sendPowerCommand(boolean state) {
        return commandSender.setPower(state);
    }

    public String getCameraName() {
        return cameraName;
    }

    public boolean setPreviewMode(boolean state) {
        // Returns false before setProtocol has created a sender; camera/PV is sent as a literal
        // key, without alias resolution.
        if (commandSender == null)
            return false;

        if (state)
            return commandSender.setSetting("camera/PV", 1);
        else
            return commandSender.setSetting("camera/PV", 0);
    }

    public int getCameraNumber() {
        return getSettingInt("camera/PN");
    }

    /**
     * Starts or stops the shutter
     */
    public boolean setShutter(boolean start) {
        // Sends "1" to start or "0" to stop under the resolved shutter alias, using
        // FLAG_TWO_DIGIT.
        return commandSender.sendValue(keyMapper.resolveAlias("GPCAMERA_SHUTTER"), String.valueOf(start ? 1 : 0), CommandFlag.FLAG_TWO_DIGIT);
    }
}
