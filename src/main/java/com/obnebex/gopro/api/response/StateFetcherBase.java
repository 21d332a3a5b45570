/*
 * Turns camera JSON into CameraController state for the HTTP connection. initialize(InputStream)
 * parses the camera's settings description, optionally swaps in a newer bundled raw resource, and
 * pushes setting groups, modes, identity and capabilities into the controller. parseStatus runs on
 * each poll: it forces readiness and power flags, passes the settings object to applySettings, and
 * maps numbered status keys onto controller fields. It adds CameraMessageType values to the
 * caller's change set so the caller can notify observers once. The two atomic counters and
 * lastModeId carry state from one poll to the next.
 */
package com.obnebex.gopro.api.response;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.GoProCamSuite;
import com.obnebex.gopro.api.CameraConnection;
import com.obnebex.gopro.api.CameraState;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.camera.CameraCapability;
import com.obnebex.gopro.model.camera.CameraMessageType;
import com.obnebex.gopro.model.camera.CameraMode;
import com.obnebex.gopro.model.camera.CameraModes;
import com.obnebex.gopro.model.camera.SdCardStatus;
import com.obnebex.gopro.model.settings.SettingsBundle;
import com.obnebex.gopro.model.settings.SettingsLoader;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonSetting;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonSettingMode;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonSettingOption;
import com.obnebex.gopro.model.settings.callbacks.SettingResources;
import com.obnebex.gopro.recording.TimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StateFetcherBase implements CameraConnection {

    private static final Logger log = Logger.create("StateFetcherBase");

    /**
     * Counts consecutive polls whose status key 55 was positive; it is reset when key 55 arrives
     * with a non-positive value.
     */
    private final AtomicInteger bacPacCounter;

    /**
     * Timeouts counted by StateFetcher.countConnectionTimeout; parseStatus resets it only when it
     * switches the camera from unpowered to powered.
     */
    private final AtomicInteger connectionCounter;

    /**
     * Last value seen for status key 43, kept across polls so key 44 can be resolved against it.
     * It starts at 0, so a first 43 of 0 is not treated as a change.
     */
    private int lastModeId;

    private CameraController camera;

    public StateFetcherBase(CameraController camera) {
        super();
        this.bacPacCounter = new AtomicInteger(0);
        this.connectionCounter = new AtomicInteger(0);
        this.camera = camera;
    }

    /*
     * return a resource to read local setting information from JSON
     */
    private int getSettingsResId(String shortVersion, int version) {
        // Only version 1 of the two listed short versions has a bundled file, and anything else
        // returns 0, which initialize reads as no local file. For example, "HD4.02" with version 1
        // gives hd4_02_1_settings, while version 2 gives 0.
        int resource = 0;
        if ("HD4.01".equals(shortVersion)) {
            switch (version) {
                case 1:
                    resource = R.raw.hd4_01_1_settings;
                    break;
            }
        } else if ("HD4.02".equals(shortVersion)) {
            switch (version) {
                case 1:
                    resource = R.raw.hd4_02_1_settings;
                    break;
            }
        }
        return resource;
    }

    /**
     * Debounces the live flag from status key 55. A non-positive value resets the streak and turns
     * live off at once, while a positive value turns it on only at the third consecutive report.
     * Example: 1, 1, 1 enables live on the third poll, and 1, 0, 1 restarts the count at the 0.
     * Returns true only when the flag actually flipped.
     */
    private boolean updateBacPacState(EnumSet<CameraMessageType> changeSet, boolean isTimeLapse) {
        boolean dirty = false;
        if (!isTimeLapse) {
            this.bacPacCounter.set(0);
            if (this.camera.isLiveEnabled()) {
                this.camera.setLiveEnabled(false);
                changeSet.add(CameraMessageType.BacPac);
                dirty = true;
            }
        } else {
            if (this.bacPacCounter.incrementAndGet() >= 3
                    && !this.camera.isLiveEnabled()) {
                this.camera.setLiveEnabled(true);
                changeSet.add(CameraMessageType.BacPac);
                dirty = true;
            }
        }
        return dirty;
    }

    /**
     * Clears the four card and battery flags together, so each non-OK card status in parseStatus
     * leaves only its own flag set.
     */
    private void resetCameraFlags() {
        this.camera.setCardFull(false);
        this.camera.setCardError(false);
        this.camera.setOutOfRange(false);
        this.camera.setLowBattery(false);
    }

    /**
     * Called by StateFetcher.initialize with the body of the base control URL. The stream is
     * closed in the finally block on every path, so the caller must not reuse it.
     */
    protected CameraState initialize(InputStream stream) {
        CameraState result = null;
        // Collects setting key/value pairs from the parses; the same map later feeds ParamMap and
        // the HI_LIGHT check.
        final HashMap<String, String> settingsValues = new HashMap<String, String>();
        final SettingResources reader = new SettingsResourceLookup(this);
        try {
            final SettingsBundle defaultKit = new SettingsLoader(reader).parse(stream, settingsValues);
            this.camera.setFirmwareVersion(defaultKit.info.firmware_version);
            this.camera.setPreparing(true);
            final SettingsBundle localKit;
            InputStream localStream;
            // The int cast truncates the bundle version before it is matched against the bundled
            // files.
            final int resource = this.getSettingsResId(this.camera.getShortVersion(), (int) defaultKit.version);
            // A resource id of 0 means there is no bundled file, and the raw stream is opened only
            // when an id was found; a null stream also falls back to the camera's own description.
            if (resource <= 0 || (localStream = GoProCamSuite.getInstance().getResources().openRawResource(resource)) == null) {
                localKit = defaultKit;
            } else {
                final SettingsBundle parseLocal = new SettingsLoader(reader).parse(localStream, settingsValues);
                localStream.close();
                // Only a strictly higher version replaces the camera's description. The camera's
                // info block is copied in so identity fields still come from the live camera.
                if (parseLocal.version > defaultKit.version) {
                    log.debug("Using local JSON file");
                    // use new local json settings file
                    parseLocal.info = defaultKit.info;
                    localKit = parseLocal;
                } else {
                    localKit = defaultKit;
                }
            }
            this.camera.setResetting(true);
            this.camera.setSettingGroups(localKit.hintGroups, localKit.settings);
            this.camera.setSettingList(localKit.filters);
            this.camera.setCameraServices(localKit.services);
            this.camera.setKeyMapper(new ParamMap(settingsValues));

            final EnumSet<CameraMode> availableModes = this.computeAvailableModes(localKit.modes);
            this.camera.setModes(availableModes);

            if (localKit.info != null) {
                this.camera.setSerial(localKit.info.ap_mac);
                this.camera.setFirmwareVersion(localKit.info.firmware_version);
                // TextUtils.equals accepts a null field; this method only ever sets the Hero3
                // flag, never clears it.
                if (TextUtils.equals(localKit.info.ap_has_default_credentials, "1")) {
                    this.camera.setHero3(true);
                }
                this.camera.setCameraSsid(localKit.info.ap_ssid);
                // The camera name starts as the access point SSID; parseStatus fills both from the
                // name source if the SSID is still empty.
                this.camera.setCameraName(this.camera.getCameraSsid());
                this.camera.setCameraModel(localKit.info.model_number);

                // These three capabilities come with every camera that reports info. PROTUNE needs
                // model 13 or higher, and HI_LIGHT needs the GPCAMERA_TAG_MOMENT key in
                // settingsValues.
                final EnumSet<CameraCapability> capabilities = EnumSet.of(
                        CameraCapability.CAMERA_ROLL,
                        CameraCapability.HAS_LTP,
                        CameraCapability.OTA_UPDATABLE);

                if (this.camera.getCameraModel() >= 13) {
                    capabilities.add(CameraCapability.PROTUNE);
                }

                if (settingsValues.containsKey("GPCAMERA_TAG_MOMENT")) {
                    capabilities.add(CameraCapability.HI_LIGHT);
                }

                this.camera.setFeatures(capabilities);

                log.debug("camera init: settings and filters set");
                result = CameraState.INITIALIZATION_OK;
            } else {
                // Without an info block only the model is set, to 12; identity and capabilities
                // stay untouched, but the result is still OK.
                result = CameraState.INITIALIZATION_OK;
                this.camera.setCameraModel(12);
            }
        } catch (Exception ex) {
            // A ConnectException counts as success with model 12 and leaves the settings unset;
            // any other exception prints a stack trace and reports INITIALIZATION_ERROR.
            if (ex instanceof ConnectException) {
                log.debug("Error during initialization, assuming hero 4" + ex.toString());
                this.camera.setCameraModel(12);
                result = CameraState.INITIALIZATION_OK;
            } else {
                ex.printStackTrace();
                result = CameraState.INITIALIZATION_ERROR;
            }
        } finally {
            // Set again here so the resetting flag ends true on every path, including errors.
            this.camera.setResetting(true);
            if (stream != null) {
                try {
                    // A failing close is ignored because the result is already decided.
                    stream.close();
                } catch (IOException ex) {
                }
            }
        }
        return result;
    }

    /**
     * Builds, for each mode category value, the set of option values offered by settings 68, 69
     * and 70. It then keeps each candidate CameraMode whose category index maps to a set
     * containing its mode index. Example: a mode entry with value 1 whose setting 69 lists options
     * 0 and 2 admits candidates with category index 1 and mode index 0 or 2, but not 1.
     */
    protected EnumSet<CameraMode> computeAvailableModes(List<GsonSettingMode> modeSettings) {
        // Settings, Playback, Unknown and SelfTimer are never offered, whatever the JSON says.
        final EnumSet<CameraMode> superSet =
                EnumSet.complementOf(EnumSet.of(CameraMode.Settings, CameraMode.Playback, CameraMode.Unknown, CameraMode.SelfTimer));
        final EnumSet<CameraMode> result = EnumSet.noneOf(CameraMode.class);

        final SparseArray<SparseIntArray> modeSupport = new SparseArray<SparseIntArray>();
        // These constant strings always parse, so the ids are 68, 69 and 70.
        final int photoShooting = TimeUtils.parseIntOrDefault("68", -1);
        final int videoShooting = TimeUtils.parseIntOrDefault("69", -1);
        final int multiShot = TimeUtils.parseIntOrDefault("70", -1);

        for (GsonSettingMode mode : modeSettings) {
            // Mode entries with the same value share one array, so their options are merged.
            if (modeSupport.get(mode.value) == null) {
                modeSupport.put(mode.value, new SparseIntArray());
            }
            for (GsonSetting setting : mode.settings) {
                if (setting.id == photoShooting || setting.id == videoShooting || setting.id == multiShot) {
                    for (GsonSettingOption option : setting.options) {
                        // Key and value are both the option value, so the lookup below returns a
                        // present option rather than -1.
                        modeSupport.get(mode.value).put(option.value, option.value);
                    }
                }
            }
        }
        for (CameraMode mode : superSet) {
            int section = CameraModes.getCategoryIndex(mode.getCategory());
            int setting = CameraModes.getModeIndex(mode);
            final SparseIntArray support = modeSupport.get(section);
            // A category absent from the JSON gives null and excludes the mode; a missing index
            // returns the -1 default.
            if (support != null && support.get(setting, -1) >= 0) {
                result.add(mode);
            }
        }
        return result;
    }

    /**
     * Applies one status response to the controller and records change types in changeSet, which
     * the caller reads even on failure. Returns false only on JSONException, and updates made
     * before it stay applied and recorded. The settings and status objects are optional: a missing
     * one is logged and skipped, so an empty response still runs the flag updates at the top.
     */
    protected boolean parseStatus(JSONObject pools, EnumSet changeSet, CameraNameSource nameSource) {
        boolean success = true;
        final HashMap<String, Number> settings = new HashMap<String, Number>();
        try {

            // use ssid as camera name if needed
            if (TextUtils.isEmpty(this.camera.getCameraSsid())) {
                this.camera.setCameraSsid(nameSource.getCameraName());
                this.camera.setCameraName(this.camera.getCameraSsid());
                changeSet.add(CameraMessageType.CameraName);
            }

            // Each flag here is forced to true only when it is false, so repeated polls add
            // nothing once it is set.
            if (!this.camera.isCameraReady()) {
                this.camera.setCameraReady(true);
                changeSet.add(CameraMessageType.CameraReady);
            }

            if (!this.camera.isPreparing()) {
                this.camera.setPreparing(true);
                changeSet.add(CameraMessageType.CameraReady);
            }

            if (!this.camera.isResetting()) {
                this.camera.setResetting(true);
                changeSet.add(CameraMessageType.BacPac);
            }

            // Marking the camera powered also restarts the connection timeout count.
            if (!this.camera.isPowered()) {
                this.connectionCounter.set(0);
                this.camera.setPowered(true);
                changeSet.add(CameraMessageType.BacPac);
            }

            // The preview flags go through setSettingFlag and add no change type.
            if (!this.camera.isPreviewAvailable()) {
                this.camera.setSettingFlag("is_preview_available", true);
            }

            if (!this.camera.isPreviewRunning()) {
                this.camera.setSettingFlag("is_preview_active", true);
            }

            // Runs on every poll while the lens is on, so GeneralExtended is added each time, not
            // only on a change.
            if (this.camera.isLensOn()) {
                this.camera.setPaused(false);
                changeSet.add(CameraMessageType.GeneralExtended);
            }

            final JSONObject stateJson = pools.optJSONObject("state");
            // This runs after the block above, so a pending shutdown leaves powered off even if
            // it was just switched on.
            if (stateJson != null && stateJson.optBoolean("shutdown_pending")) {
                this.camera.setPowered(false);
                changeSet.add(CameraMessageType.BacPac);
            }

            final JSONObject settingsJson = pools.optJSONObject("settings");
            if (settingsJson == null) {
                log.debug("couldn't find settings");
            } else {
                JSONArray names = settingsJson.names();
                // names() is null for an empty object.
                for (int i = 0; names != null && i < names.length(); i++) {
                    String key = names.getString(i);
                    // A non-numeric value becomes 0 through optInt, so every key still ends up in
                    // the map as an Integer.
                    int value = settingsJson.optInt(key, 0);

                    settings.put(key, value != 0 ? Integer.valueOf(value) : Integer.valueOf(0));
                }

                // applySettings may add its own change types; a true result also marks General and
                // GeneralExtended.
                if (this.camera.applySettings(settings, changeSet)) {
                    changeSet.add(CameraMessageType.General);
                    changeSet.add(CameraMessageType.GeneralExtended);
                }
            }

            final JSONObject statusJson = pools.optJSONObject("status");
            if (statusJson == null) {
                log.debug("couldn't find status");
            } else {
                final JSONArray names = statusJson.names();
                // Gathers every status update in the loop so General and GeneralExtended are added
                // once, after it.
                boolean changed = false;
                for (int i = 0; names != null && i < names.length(); i++) {
                    String key = names.getString(i);
                    // Values default to int; keys 13 and 49 read the value again with optLong.
                    int intValue = statusJson.optInt(key, 0);
                    if ("8".equals(key)) {
                        boolean dirty = intValue > 0;
                        if (this.camera.isDirty() != dirty) {
                            this.camera.setDirty(dirty);
                            changed = true;
                        }
                    } else if ("10".equals(key)) {
                        boolean recording = intValue > 0;
                        if (this.camera.isRecording() != recording) {
                            this.camera.setRecording(recording);
                            changed = true;
                        }
                    } else if ("43".equals(key)) {
                        // Key 43 replaces the remembered category and keeps the current mode index
                        // when it resolves the new mode.
                        if (lastModeId != intValue) {
                            lastModeId = intValue;
                            CameraMode newMode = CameraModes.findMode(intValue,
                                    CameraModes.getModeIndex(this.camera.getMode()));
                            this.camera.setMode(newMode);
                            changeSet.add(CameraMessageType.Mode);
                            changed = true;
                        }
                    } else if ("44".equals(key)) {
                        // Resolves against lastModeId as it stands when 44 is read, so the result
                        // depends on whether 43 came earlier in the names order.
                        CameraMode newMode = CameraModes.findMode(lastModeId, intValue);
                        if (newMode != this.camera.getMode()) {
                            this.camera.setMode(newMode);
                            changeSet.add(CameraMessageType.Mode);
                            changed = true;
                        }
                    } else if ("2".equals(key)) {
                        if (this.camera.getBatteryLevel() != intValue) {
                            this.camera.setBatteryLevel(intValue);
                            changed = true;
                        }
                    } else if ("38".equals(key)) {
                        if (this.camera.getRemainingVideo() != intValue) {
                            this.camera.setRemainingVideo(intValue);
                            changed = true;
                        }
                    } else if ("39".equals(key)) {
                        if (this.camera.getRemainingTime() != intValue) {
                            this.camera.setRemainingTime(intValue);
                            changed = true;
                        }
                    } else if ("34".equals(key)) {
                        if (this.camera.getRemainingPhotos() != intValue) {
                            this.camera.setRemainingPhotos(intValue);
                            changed = true;
                        }
                    } else if ("35".equals(key)) {
                        if (this.camera.getRemainingRecord() != intValue) {
                            this.camera.setRemainingRecord(intValue);
                            changed = true;
                        }
                    } else if ("46".equals(key)) {
                        boolean muted = intValue > 0;
                        if (this.camera.isMuted() != muted) {
                            this.camera.setMuted(muted);
                            changed = true;
                        }
                    } else if ("13".equals(key)) {
                        long tempValue = statusJson.optLong(key, 0L);
                        if (this.camera.getTotalSpace() != (int) tempValue) {
                            this.camera.setTotalSpace(tempValue);
                            changed = true;
                        }
                    } else if ("47".equals(key)) {
                        boolean sleeping = intValue > 0;
                        if (this.camera.isSleeping() != sleeping) {
                            this.camera.setSleeping(sleeping);
                            changed = true;
                        }
                    } else if ("48".equals(key)) {
                        boolean flashing = intValue > 0;
                        if (this.camera.isFlashing() != flashing) {
                            this.camera.setFlashing(flashing);
                            changed = true;
                        }
                    } else if ("49".equals(key)) {
                        long freeSpace = statusJson.optLong(key, 0L);
                        if (this.camera.getFreeSpace() != (int) freeSpace) {
                            this.camera.setFreeSpace(freeSpace);
                            changed = true;
                        }
                    } else if ("45".equals(key)) {
                        boolean authenticated = intValue > 0;
                        if (this.camera.isAuthenticated() != authenticated) {
                            this.camera.setAuthenticated(authenticated);
                            changed = true;
                        }
                    } else if ("55".equals(key)) {
                        // updateBacPacState also adds BacPac to changeSet when the live flag
                        // flips.
                        if (updateBacPacState(changeSet, intValue > 0)) {
                            changed = true;
                        }
                    } else if ("33".equals(key)) {
                        // OK clears the four flags without marking a change. Each other listed
                        // status resets them and sets its own flag only when the checked getter
                        // reports false, so a repeated status adds nothing, and a status with no
                        // case is ignored.
                        final SdCardStatus cardStatus = SdCardStatus.fromValue(intValue);
                        switch (cardStatus) {
                            case OK:
                                this.resetCameraFlags();
                                break;
                            case Full:
                                if (!this.camera.isCardFull()) {
                                    this.resetCameraFlags();
                                    this.camera.setCardFull(true);
                                    changed = true;
                                }
                                break;
                            case Missing:
                                if (!this.camera.isCardMissing()) {
                                    this.resetCameraFlags();
                                    this.camera.setCardError(true);
                                    changed = true;
                                }
                                break;
                            case Error:
                                if (!this.camera.hasSdError()) {
                                    this.resetCameraFlags();
                                    this.camera.setOutOfRange(true);
                                    changed = true;
                                }
                                break;
                            case Busy:
                                if (!this.camera.isLowBattery()) {
                                    this.resetCameraFlags();
                                    this.camera.setLowBattery(true);
                                    changed = true;
                                }
                                break;
                        }
                    }
                }
                if (changed) {
                    changeSet.add(CameraMessageType.General);
                    changeSet.add(CameraMessageType.GeneralExtended);
                }
            }
        } catch (JSONException ex) {
            success = false;
            log.verbose("status loading failed, " + ex.getMessage());
        }
        return success;
    }

    /**
     * Lets StateFetcher count timeouts in the same counter that parseStatus resets.
     */
    protected AtomicInteger getConnectionCounter() {
        return this.connectionCounter;
    }

}
