/*
 * Keeps a CameraController in step with an older camera's status API. Each poll reads the
 * back-pack status. On the first pass or after reset, it also reads the camera version to learn
 * the model, capabilities and settings and to pick a StateStrategy, which then fetches the
 * model-specific status. Each step records what changed in an EnumSet of CameraMessageType, which
 * is then passed to the controller's observers. The strategies call back into the package-visible
 * client, camera, log and apply methods, so all of them update the same controller.
 */
package com.obnebex.gopro.api.response;

import android.os.SystemClock;
import android.text.TextUtils;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.GoProCamSuite;
import com.obnebex.gopro.wifi.GoProWifiManager;
import com.obnebex.gopro.camera.CameraClientFactory;
import com.obnebex.gopro.api.CameraConnection;
import com.obnebex.gopro.api.CameraInfo;
import com.obnebex.gopro.api.CameraState;
import com.obnebex.gopro.model.BacPacStatus;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.CameraGeneration;
import com.obnebex.gopro.model.CameraMetadata;
import com.obnebex.gopro.model.CameraSettings;
import com.obnebex.gopro.model.camera.CameraCapability;
import com.obnebex.gopro.model.camera.CameraMessageType;
import com.obnebex.gopro.model.camera.CameraMode;
import com.obnebex.gopro.model.settings.DisplayHint;
import com.obnebex.gopro.model.settings.DynamicSetting;
import com.obnebex.gopro.model.settings.GoProSettingsManager;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class LegacyStateFetcher implements CameraConnection {
	static final Logger log = Logger.create("sLegacyStateFetcher");
	/**
	 * Set by reset and cleared at the end of the next applyCameraExtended, so OtaReconnectFailed
	 * can be reported only on the first extended status after a reset.
	 */
	private boolean reconnecting;

	public LegacyStateFetcher(CameraController camera) {
		// All strategies are built up front; the default one serves until applyCameraInfo learns
		// the model and updateStrategy replaces it.
		needsRefresh = true;
		defaultStrategy = new CameraStateStrategy(this);
		cameraStrategy = new CameraInfoStrategy(this);
		dualHeroStrategy = new SecondaryCameraStrategy(this);
		currentStrategy = defaultStrategy;

		this.camera = camera;
		this.client = CameraClientFactory.createCommandBase(camera);
		camera.setKeyMapper(createKeyMapper());
	}

	/**
	 * The older cameras' keys for the aliases and setting ids the controller uses.
	 */
	static AliasResolver createKeyMapper() {
		// Named keys go in the primary table and numeric setting ids in the fallback table, so
		// resolveAny checks names first.
		HashMap<String, String> aliases = new HashMap<String, String>();
		aliases.put("GPCAMERA_SHUTTER", "bacpac/SH");
		aliases.put("GPCAMERA_SET_DATE_AND_TIME_ID", "camera/TM");
		aliases.put("GPCAMERA_INFO_NAME_ID", "camera/CN");

		HashMap<String, String> fallbacks = new HashMap<String, String>();
		fallbacks.put("2", "camera/VV");
		fallbacks.put("3", "camera/FS");
		fallbacks.put("4", "camera/FV");
		fallbacks.put("17", "camera/PR");
		fallbacks.put("9", "camera/EX");
		// Several ids share one key: "9", "20" and "33" all resolve to "camera/EX", while an
		// unmapped id such as "99" comes back as "99".
		fallbacks.put("20", "camera/EX");
		fallbacks.put("33", "camera/EX");
		fallbacks.put("10", "camera/PT");
		fallbacks.put("21", "camera/PT");
		fallbacks.put("34", "camera/PT");

		AliasResolver keyMapper = new AliasResolver();
		keyMapper.addAliases(aliases);
		keyMapper.addFallbacks(fallbacks);
		return keyMapper;
	}

	 // Camera API client
	CameraInfo client;

		 // Set when camera info must be fetched again
		private volatile boolean needsRefresh = true;

		 // live controller being updated
		CameraController camera;

		// Settings manager for the current camera model
		private GoProSettingsManager settingsManager;

	// Strategies
	// Requests Camera Settings and non-status info
	private StateStrategy defaultStrategy;

	// Requests extended camera state
	StateStrategy cameraStrategy;

	// Requests 3D settings
	private StateStrategy dualHeroStrategy;

	// Modifiable state change strategy
	private StateStrategy currentStrategy;

	@Override
	public void close() {
		// Empty
	}

	@Override
	public boolean poll(CameraController camera) {
		EnumSet<CameraMessageType> changes = EnumSet.noneOf(CameraMessageType.class);
		// Live mode is enabled on the controller passed in, while notifications go to the one held
		// by this fetcher.
		camera.setLiveEnabled(true);

		try {
			BacPacStatus status = client.getBacPacStatus();
			applyBacPacStatus(status, changes);
			SystemClock.sleep(10);
			// Notifies early only while isPowered() is false; the finally block notifies
			// again with the same set.
			if (!this.camera.isPowered() && changes.size() > 0) {
				this.camera.notifyObservers(changes);
			}

			// Only needed on startup to figure out protocol and settings
			if (needsRefresh) {
				// Camera-version lookup; once a valid record is seen it clears needsRefresh,
				// except for model 1.
				applyCameraTrigger(changes);
			}

			// The state strategy gets executed only if the above succeeds
			return currentStrategy.applyChanges(changes);

		} catch (Exception ex) {
			log.warn("FAIL: BacPac Status not received: " + ex.getMessage());

		} finally {
			if (changes.size() > 0) {
				// Runs on both the success and failure paths, so changes found before an exception
				// are still reported.
				this.camera.notifyObservers(changes);
			}
		}

		// Only reached when getBacPacStatus or the steps before the strategy throw.
		return false;
	}

	@Override
	public CameraState initialize() {
		log.debug("Init: " + camera.getInstanceId());

		// Get base BacPac info
		for (int retry = 0; retry < 3; ++retry) {
			try {
				// Both the back-pack status and the settings are needed; a null from either leads
				// to another attempt.
				BacPacStatus response = client.getBacPacStatus();
				CameraSettings info = client.fetchStatus();

				// A null settings reply while the Wi-Fi link is up waits 100 × retry ms and tries
				// again, the same delay the path below uses.
				if (info == null && GoProWifiManager.getInstance().isGoProConnected()) {
					try {
						Thread.sleep(100 * retry);
					} catch (InterruptedException ex) {
					}

					continue;
				}

				if (info != null && response != null) {
					// A camera whose back pack reports it unpowered ends initialization at once,
					// with no further attempts.
					if (!response.isCameraPowered()) {
						return CameraState.POWERED_OFF;
					}

					// Trigger complete refresh
					needsRefresh = true;
					// Together with needsRefresh, resetting the controller makes the next poll
					// rediscover model, capabilities and settings.
					camera.reset();

					String firmwareVersion = String.format(
							"%s.%s.%s.%s"
							, info.getMajor()
							, info.getMinor()
							, info.getPatch()
							, info.getBuildNumber()
					);
					camera.setCameraInfo(
							info.getCameraName()
							, info.getSerialNumber()
							, info.getCameraNumber()
							, firmwareVersion
					);
					camera.addCameraObserver(new DefaultCameraObserver());
					return CameraState.INITIALIZATION_OK;
				}

				// Don't swamp the system for retries - attempt  at 0ms, 100ms, 200ms
				try {
					Thread.sleep(100 * retry);
				} catch (InterruptedException ex) {
				}

			} catch (SocketTimeoutException | ConnectTimeoutException ex) {
				// Only these two timeout types are caught; either one ends initialization without
				// the remaining retries.
				log.debug("Init: backpack info timeout");
				return CameraState.INITIALIZATION_ERROR;
			}
		}

		log.debug("Init: backpack info error");
		return CameraState.INITIALIZATION_ERROR;
	}

	@Override
	public void reset() {
		// Force a full refresh on the next update
		needsRefresh = true;
		reconnecting = true;
		// Storing model 0 makes applyCameraInfo treat the next reported model as a change and
		// rebuild strategy, settings and modes, unless that model is also 0.
		camera.setCameraModel(0);
	}

	private CameraMode modeForCode(int mode) {
		// Codes 0 and 1 are refined by the setting list, e.g. code 0 gives VideoPlusPhoto if that
		// is enabled, else Looping if looping is on, else Video. These cases read settingsManager,
		// which applyCameraInfo creates for models below 12; codes other than 0-4 and 8 give
		// Unknown.
		switch (mode) {
			case 0: // Video
				return settingsManager.isVideoPlusPhotoEnabled(camera.getSettingList())
						? CameraMode.VideoPlusPhoto
						: settingsManager.isLoopingEnabled(camera.getSettingList())
						? CameraMode.Looping
						: CameraMode.Video;

			case 1: // Photo
				return settingsManager.isContinuousShotEnabled(camera.getSettingList())
						? CameraMode.ContinuousShot
						: CameraMode.Photo;

			case 2: // Burst
				return CameraMode.Burst;

			case 3: // Timelapse
			{
				return CameraMode.TimeLapse;
			}

			case 4: // Self Timer
			{
				return CameraMode.SelfTimer;
			}

			case 8: // Dual Hero
			{
				return CameraMode.DualHero;
			}
		}

		return CameraMode.Unknown;
	}

	private void addFeatureFlags(int gopro, EnumSet<CameraCapability> capabilities) {
		// Models 1 and 2 add nothing, 10 adds HAS_LTP, 11 falls through to add HAS_LTP and
		// PROTUNE, and every other code adds PROTUNE.
		switch (gopro) {
			case 1:  // no extra flags
			case 2:  // no extra flags
				break;

			case 10:
				capabilities.add(CameraCapability.HAS_LTP);
				break;

			case 11:
				capabilities.add(CameraCapability.HAS_LTP);
			default: // Default to full featured settings
				capabilities.add(CameraCapability.PROTUNE);
		}
	}

	/**
	 * Readiness is only compared after some status field changed, and draft records that. The
	 * battery is compared on every status.
	 */
	private void applyBacPacStatus(BacPacStatus response, EnumSet<CameraMessageType> changes) {
		// Need to check for null in case camera got unplugged
		if (response != null) {
			boolean draft = false;
			boolean undraft = false;

			// Camera re-powered or removed
			if (response.isCameraAttached() != camera.isResetting()) {
				log.debug(String.format("Camera Attached changed from %s to %s", camera.isResetting(), response.isCameraAttached()));
				camera.setResetting(response.isCameraAttached());
				draft = true;
			}

			// Signal strength changed
			if (camera.getRssi() != response.getRssi()) {
				log.debug(String.format("RSSI changed from %d to %d", camera.getRssi(), response.getRssi()));
				camera.setRssi(response.getRssi());
				draft = true;
			}

			// Camera power state changed
			if (camera.isPowered() != response.isCameraPowered()) {
				log.debug(String.format("Camera Power changed from %s to %s", camera.isPowered(), response.isCameraPowered()));
				camera.setPowered(response.isCameraPowered());
				draft = true;
			}

			// Reset all active state bits if the camera is asleep
			if (!camera.isPowered()) {
				camera.setResetting(false);
				camera.setPreparing(false);
				camera.setCameraReady(false);
				camera.setSettingFlag("is_preview_active", false);
				camera.setSettingFlag("is_preview_available", true);
				camera.setSettingFlag("camera/LL", false);
				camera.setAuthenticated(false);
				draft = true;
			}

			if (draft) {
				log.debug("BacPac fields changed");

				// Readiness fields are compared only now; an unpowered camera has just had both
				// cleared, so a response reporting either as true sets it back and signals
				// CameraReady.
				if (camera.isCameraReady() != response.isCameraReady()) {
					log.debug(String.format("Camera Ready changed from %s to %s", camera.isCameraReady(), response.isCameraReady()));
					camera.setCameraReady(response.isCameraReady());
					undraft = true;
				}

				if (camera.isPreparing() != response.isBossReady()) {
					log.debug(String.format("BOSS Ready changed from %s to %s", camera.isPreparing(), response.isBossReady()));
					camera.setPreparing(response.isBossReady());
					undraft = true;
				}

				// Readiness changed
				if (undraft) {
					changes.add(CameraMessageType.CameraReady);
				}
			}

			// The back pack's battery level is stored and reported on each change.
			if (camera.getBacPacBatteryLevel() != response.getBatteryLevel()) {
				camera.setBacPacBatteryLevel(response.getBatteryLevel());
				changes.add(CameraMessageType.BatteryLevels);
			}
		}
	}

	/**
	 * Applies the basic settings via applyCameraSettings, then the same setting values again
	 * through applySettings, then mute, sleeping and flashing. GeneralExtended is added when any
	 * of these changed something.
	 */
	void applyCameraExtended(CameraMetadata settings, EnumSet<CameraMessageType> changes) {
		boolean dirty = false;

		applyCameraSettings(settings, changes);
		dirty = camera.applySettings(settings.getSettingValues(), changes) || dirty;

		if (camera.isMuted() != settings.isMuted()) {
			camera.setMuted(settings.isMuted());
			dirty = true;
		}

		if (camera.isSleeping()) {
			camera.setSleeping(true);
			dirty = true;
		}

		if (camera.isFlashing()) {
			camera.setFlashing(true);
			dirty = true;
		}

		// Report OTA reconnect failure after a reset
		if (reconnecting && camera.isOmCamera()) {
			// Reported only while reconnecting is set, that is on the first extended status after
			// reset.
			changes.add(CameraMessageType.OtaReconnectFailed);
		}

		if (dirty) {
			changes.add(CameraMessageType.GeneralExtended);
		}

		reconnecting = false;
	}

	/**
	 * Only a change of model code triggers the rebuild below; a name change alone only records
	 * CameraName.
	 */
	private void applyCameraInfo(CameraMetadata metadata, EnumSet<CameraCapability> capabilities, EnumSet<CameraMessageType> changes) {
		String name = metadata.getName();

		if (!TextUtils.equals(camera.getCameraName(), name)) {
			camera.setCameraName(name);
			changes.add(CameraMessageType.CameraName);
		}

		int previous = camera.getCameraModel();
		int gopro = metadata.getModelCode();

		if (previous != gopro) {
			camera.setCameraModel(gopro);
			// Models 12 and up only switch protocol; strategy, firmware, features, settings and
			// modes are left as they are.
			if (gopro >= 12) {
				camera.setProtocol(CameraGeneration.HAWAII);
			} else {
				// The new model is stored before updateStrategy and buildSupportedModes because
				// both read it from the controller.
				updateStrategy();
				// Initialize settings from legacy API
				if (!camera.getFirmwareRaw().equals(metadata.getFirmwareVersion())) {
					camera.setFirmwareVersion(metadata.getFirmwareVersion());
				}
				if (!camera.getFeatures().equals(capabilities)) {
					camera.setFeatures(capabilities);
				}

				// The settings manager is rebuilt for the new model, and its groups, flattened
				// list, filters and modes are installed in that order on the controller.
				settingsManager = new GoProSettingsManager(GoProCamSuite.getInstance(), camera);
				Map<DisplayHint, ArrayList<DynamicSetting>> settingGroups = settingsManager.loadCameraSettings();
				camera.setSettingGroups(settingGroups, settingsManager.flattenSettings(settingGroups));
				camera.setSettingList(settingsManager.loadFilters());
				camera.setModes(buildSupportedModes());
			}
		}
	}

	private void applyCameraTrigger(EnumSet<CameraMessageType> changes) {
		try {
			CameraMetadata response = client.getCameraVersion();
			if (response == null) {
				return;
			}

			log.debug("Received CV data");

			// If we see a valid record, we can stop asking
			if (response.getModelCode() == 1 || response.getSensorCode() > 1) {
				EnumSet<CameraCapability> capabilities = client.getCapabilities();
				if (capabilities == null) {
					capabilities = client.getCapabilities();
					camera.setDirty(false);
				}
				// Feature flags are added to the capability set before applyCameraInfo stores it
				// on the controller.
				addFeatureFlags(response.getModelCode(), capabilities);
				// Cleared before applyCameraInfo so a later line can set it back for model 1 only.
				needsRefresh = false;

				applyCameraInfo(response, capabilities, changes);
				if (camera.getCameraModel() >= 12) {
					camera.setProtocol(CameraGeneration.HAWAII);
				}

				// Model 1 keeps requesting camera info
				needsRefresh |= camera.getCameraModel() == 1;
			} else {
				camera.setDirty(false);
			}
		} catch (Exception ex) {
			// A failure here is logged and swallowed, so poll still goes on to the current
			// strategy.
			log.warn("FAIL: Camera Info not received: " + ex.getMessage());
		}
	}

	void applySecondaryCamera(HashMap<String, Number> settings, EnumSet<CameraMessageType> changes) {
		if (camera.applySettings(settings, changes)) {
			changes.add(CameraMessageType.SecondaryCamera);
		}
	}

	private boolean isUnsetValue(long value) {
		return value == 0xFFFF;
	}

	private boolean isEmptyPair(long left, long right) {
		return left == 0 && right == 0;
	}

	final void applyCameraSettings(CameraMetadata response, EnumSet<CameraMessageType> changes) {
		// modified starts from whether applySettings changed any setting, so General and
		// GeneralExtended are added for setting changes as well as for the fields below.
		boolean modified = camera.applySettings(response.getSettingValues(), changes);
		CameraMode activeMode =  modeForCode(response.getModeCode());

		// The same mode code may map to looping or video plus photo
		if (camera.getMode() != activeMode) {
			camera.setMode(activeMode);
			changes.add(CameraMessageType.Mode);
			modified = true;
		}

		if (camera.isDirty() != response.isDirty()) {
			camera.setDirty(response.isDirty());
			modified = true;
		}

		if (camera.isAuthenticated() != response.isAuthenticated()) {
			camera.setAuthenticated(response.isAuthenticated());
			modified = true;
		}

		if (camera.isRecording() != response.isRecording()) {
			camera.setRecording(response.isRecording());
			modified = true;
		}

		if (camera.getRemainingVideo() != response.getRemainingVideo()) {
			camera.setRemainingVideo(response.getRemainingVideo());
			// Example: a remaining-video value of 0xFFFF sets the card error flag, any other value
			// clears it.
			camera.setCardError(isUnsetValue(camera.getRemainingVideo()));
			modified = true;
		}

		if (camera.getRemainingPhotos() != response.getRemainingPhotos()) {
			camera.setRemainingPhotos(response.getRemainingPhotos());
			// Card full is recomputed from both stored counts whenever either changes, e.g. photos
			// at 0 and record dropping from 5 to 0 sets it true in the next block.
			camera.setCardFull(isEmptyPair(camera.getRemainingPhotos(), camera.getRemainingRecord()));
			modified = true;
		}

		if (camera.getRemainingRecord() != response.getRemainingRecord()) {
			camera.setRemainingRecord(response.getRemainingRecord());
			camera.setCardFull(isEmptyPair(camera.getRemainingPhotos(), camera.getRemainingRecord()));
			modified = true;
		}

		if (camera.getRemainingTime() != response.getRemainingTime()) {
			camera.setRemainingTime(response.getRemainingTime());
			modified = true;
		}

		if (modified) {
			changes.add(CameraMessageType.General);
			changes.add(CameraMessageType.GeneralExtended);
		}
	}

	private void updateStrategy() {
		// Model 1 polls basic status, models 2 to 4 extended status, and every other model
		// extended plus secondary-camera status; applyCameraInfo calls this only for models below
		// 12.
		switch (camera.getCameraModel()) {
			case 1:
			{
				currentStrategy = defaultStrategy;
				break;
			}

			case 4:
			case 3:
			case 2:
			{
				currentStrategy = cameraStrategy;
				break;
			}

			default: // Dual Hero capable models
			{
				currentStrategy = dualHeroStrategy;
			}
		}
	}

	private EnumSet<CameraMode> buildSupportedModes() {
		EnumSet<CameraMode> results = EnumSet.noneOf(CameraMode.class);

		results.add(CameraMode.Video);
		results.add(CameraMode.Photo);
		results.add(CameraMode.Burst);
		results.add(CameraMode.TimeLapse);

		// Video, Photo, Burst and TimeLapse are always offered. Model 1 adds SelfTimer only,
		// models 4 and 11 fall through to also get Looping, and every model except 1 gets DualHero
		// when the controller is 3D ready.
		switch (camera.getCameraModel()) {
			case 1:
			{
				results.add(CameraMode.SelfTimer);
				break;
			}

			case 4:
			case 11:
			{
				results.add(CameraMode.ContinuousShot);
				results.add(CameraMode.VideoPlusPhoto);
			}
			default:
			{
				// Looping is also modifier
				results.add(CameraMode.Looping);
				if (camera.is3DReady()) {
					results.add(CameraMode.DualHero);
				}
				break;
			}
		}

		return results;
	}
}
