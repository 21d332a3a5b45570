/*
 * Runs the remote-control tab: it shows the live preview, camera status and mode, and sends
 * shutter, mode, settings and power commands through the shared CameraController. Camera changes
 * arrive in onSelectionChanged as sets of message types and are posted to the UI thread as
 * StatusUpdater or ModeIconUpdater runnables, which call back into updateStatusViews and
 * updateModeIcon. Streaming is set up on each resume through StreamDownloaderFactory with this
 * fragment passed in. start and finish post progress runnables, and onResolutionChanged resizes
 * the preview. Camera observation and the status receiver span onStart to onStop, while the player
 * and layout listener follow tab visibility.
 */
package com.obnebex.gopro.view.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.media.download.DownloadState;
import com.obnebex.common.media.player.PlayerControl;
import com.obnebex.common.media.player.ResolutionListener;
import com.obnebex.common.media.ImageAnimations;
import com.obnebex.common.view.tabs.TabFragment;
import com.obnebex.gopro.GoProCamSuite;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.wifi.GoProWifiManager;
import com.obnebex.gopro.camera.ActionTask;
import com.obnebex.gopro.livestream.StreamDownloaderFactory;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.ConnectionWatchDog;
import com.obnebex.gopro.model.camera.CameraCapability;
import com.obnebex.gopro.model.camera.CameraMessageType;
import com.obnebex.gopro.model.camera.ModeResources;
import com.obnebex.gopro.model.observer.EnumSetListener;
import com.obnebex.gopro.timer.ShutterController;
import com.obnebex.gopro.view.activities.AboutActivity;
import com.obnebex.gopro.view.activities.BaseAdActivity;
import com.obnebex.gopro.view.activities.SettingsActivity;
import com.obnebex.gopro.view.player.AspectRatioSurfaceView;
import com.obnebex.gopro.view.views.ShutterButton;

import java.util.EnumSet;

public class CameraControlFragment extends TabFragment implements
		View.OnClickListener, DownloadState, ResolutionListener,
		EnumSetListener<CameraMessageType> {

	/**
	 * This holds the shared singleton; getCamera fetches it again whenever the field is null.
	 */
	CameraController camera = CameraController.getInstance();

	public static CameraControlFragment newInstance() {
		return new CameraControlFragment();
	}

	private ImageView sdCardErrorIcon;
	// Widgets

	AspectRatioSurfaceView preview;
	private ImageButton modeButton;
	private TextView resolutionText;
	private ImageButton modeSettingsButton;
	private ImageView protuneIcon;
	private ImageView spotmeterIcon;
	private ImageView batteryIcon;
	private TextView batteryPercentText;
	private TextView remainingText;
	private TextView currentText;
	private TextView remainingSpacerText;
	/**
	 * These hold the last stream size from onResolutionChanged, which onConfigurationChanged
	 * reuses to resize the preview after rotation; both are 0 until the first report.
	 */
	int previewWidth;
	int previewHeight;
	private FrameLayout previewFrame;
	View liveViewUnsupported;// / Stream
	private View viewFinder;
	private BroadcastReceiver statusReceiver;
	private ShutterController shutterController;
	private boolean protuneSupported;

	private View.OnLayoutChangeListener layoutChangeListener;
	/**
	 * This may be null, and every use in this class checks it first.
	 */
	PlayerControl player;
	private View bufferingProgress;

	private CameraController getCamera() {
		if (camera == null) {
			camera = CameraController.getInstance();
		}

		return camera;
	}

	/**
	 * Field initializers run before this body, so the branch is taken only if the singleton
	 * returned null. The toast uses the application context because a newly built fragment has no
	 * activity yet.
	 */
	public CameraControlFragment() {
		if (camera == null) {
            Toast.makeText(GoProCamSuite.getAppContext(), R.string.title_dialog_camera_error, Toast.LENGTH_SHORT).show();
			Activity act = getActivity();
			if (act != null) {
				act.finish();
			}
		}
	}

	/**
	 * The runnable is dropped when the fragment is detached, so callbacks arriving after detach do
	 * nothing instead of failing on a null activity.
	 */
	private void runOnUiThreadIfAttached(Runnable runnable) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(runnable);
		}
	}

	/**
	 * This does nothing until onCreateView has found the progress view.
	 */
	void setBufferingVisible(boolean visible) {
		if (bufferingProgress != null) {
			bufferingProgress.setVisibility(visible ? View.VISIBLE
					: View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnMode:
			ModeSelectionDialog.newInstance().show(
					getFragmentManager().beginTransaction(), "mode_selection");
			break;
		case R.id.btnShutter:
			// The current mode's action label and name are tracked before the shutter fires.
			EventTracker.getInstance().trackCategoryLabel(Category.Recording,
					this.getCamera().getMode().getAction().getLabel(),
					this.getCamera().getMode().getName());
			shutterController.onShutterPressed();
			 break;
		case R.id.btnModeSettings:
			 ModeSettingsFragment
			 .newInstance().show(getFragmentManager().beginTransaction(),
			 "mode_settings");
			break;

		case R.id.tvTroubleShootingHelpText:
			Intent i = new Intent(getActivity(), AboutActivity.class);
			i.putExtra(AboutActivity.EXTRA_SHOW_HELP, true);
			// With CLEAR_TOP, an AboutActivity already in the task is brought forward with the
			// activities above it cleared, instead of a new one being stacked.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape gives a black finder and hides the system UI around the preview, while
		// portrait restores both; the host must be a BaseAdActivity or the cast throws. Either way
		// the surface is resized to the last reported stream size.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			EventTracker.getInstance().trackAction(Category.Orientation,
					Action.Landscape);
			viewFinder.setBackgroundColor(getResources().getColor(
					android.R.color.black));
			((BaseAdActivity) getActivity()).hideSystemUI(preview);

		} else {
			EventTracker.getInstance().trackAction(Category.Orientation,
					Action.Portrait);
			viewFinder.setBackgroundColor(getResources().getColor(
					R.color.material_primary_inverse));
			((BaseAdActivity) getActivity()).showSystemUI(preview);
		}
		preview.configureSurface(getActivity(), previewWidth, previewHeight);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	/**
	 * Create the options menu for the camera control fragment
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_camera_control, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// / Setup UI
		View view = inflater.inflate(R.layout.fragment_camera_control, null);
		preview = (AspectRatioSurfaceView) view
				.findViewById(R.id.camera_preview);

		preview.setModes(4, 2);
		preview.setOwner(getActivity());

		// An existing player is hooked to this fragment so its size reports resize the newly
		// inflated preview.
		if (player != null)
			player.setResolutionListener(this);

		ShutterButton buttonShutter = (ShutterButton) view
				.findViewById(R.id.btnShutter);
		buttonShutter.setOnClickListener(this);

		modeSettingsButton = (ImageButton) view
				.findViewById(R.id.btnModeSettings);
		modeSettingsButton.setOnClickListener(this);

		modeButton = (ImageButton) view.findViewById(R.id.btnMode);
		modeButton.setOnClickListener(this);

		// This decides once per view whether the Protune row shows; updateStatusViews checks the
		// same flag before touching the Protune icon.
		protuneSupported = getCamera() != null
				&& getCamera().getFeatures().contains(
						CameraCapability.PROTUNE);

		// updateStatusViews calls updateButton on this controller at the end of each status
		// refresh.
		shutterController = new ShutterController(getCamera(), buttonShutter);

		if (protuneSupported) {
			view.findViewById(R.id.llProtuneContainer).setVisibility(
					View.VISIBLE);
		}
		protuneIcon = (ImageView) view.findViewById(R.id.ivStatusProtune);
		spotmeterIcon = (ImageView) view.findViewById(R.id.ivStatusSpotmeter);

		batteryIcon = (ImageView) view.findViewById(R.id.ivBattery);
		resolutionText = (TextView) view.findViewById(R.id.tvStatusResolution);
		remainingText = (TextView) view.findViewById(R.id.tvStatusRemaining);
		currentText = (TextView) view.findViewById(R.id.tvStatusCurrent);
		remainingSpacerText = (TextView) view
				.findViewById(R.id.tvRemainingSpacer);
		batteryPercentText = (TextView) view.findViewById(R.id.tvBatteryPercent);

		liveViewUnsupported = view.findViewById(R.id.liveViewNotSupported);

		view.findViewById(R.id.tvTroubleShootingHelpText)
				.setOnClickListener(this);

		viewFinder = view.findViewById(R.id.view_finder);
		previewFrame = (FrameLayout) view
				.findViewById(R.id.camera_preview_frame);
		bufferingProgress = view.findViewById(R.id.buffering_progress);

		sdCardErrorIcon = (ImageView) view.findViewById(R.id.sd_card_error);

		// Mode icon and status are filled right away instead of waiting for the first camera
		// message; this needs every view looked up above.
		if (getCamera() != null) {
			updateModeIcon();
			updateStatusViews();
		}

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_power:
			// Power-off is handed to a background ActionTask and the activity finishes at once
			// without waiting for the command's result.
			new ActionTask().execute(new PowerOffCommand(this));
			getActivity().finish();
			break;
		case R.id.action_settings:
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (player != null)
			player.pause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Crash reports get the SSID the phone is connected to at each resume.
		com.crashlytics.android.Crashlytics.setString("connected_ssid", GoProWifiManager.getInstance()
				.getSsid());

		// Streaming is set up again on every resume with the controller field, this fragment and a
		// new StatusListener.
		StreamDownloaderFactory.create(getActivity().getApplicationContext(), camera, this,
				new StatusListener(this));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Observer and receiver are paired with onStop; a new receiver is made on each start, and
		// onStop unregisters that same instance.
		getCamera().addCameraObserver(this);
		statusReceiver = new StatusReceiver(this) ;
		getActivity().registerReceiver(
				statusReceiver,
				ConnectionWatchDog.createIntentFilter());
	}

	@Override
	public void onStop() {
		super.onStop();
		getCamera().removeCameraObserver(this);
		getActivity().unregisterReceiver(statusReceiver);
	}

	@Override
	public void finish() {
		// This is the counterpart of start and is posted only while the fragment is attached.
		runOnUiThreadIfAttached(new HideProgressRunnable(this));
	}

	@Override
	public void onResolutionChanged(int width, int height) {
		this.previewWidth = width;
		this.previewHeight = height;

		if (preview != null)
			preview.configureSurface(getActivity(), width, height);
	}

	@Override
	public void onSelectionChanged(EnumSet<CameraMessageType> set) {
		// Only GeneralExtended and Mode messages trigger UI work, and each is posted to the UI
		// thread while the fragment is attached.
		for (final CameraMessageType msgType : set) {
			switch (msgType) {
			case GeneralExtended:
				runOnUiThreadIfAttached(new StatusUpdater(this));
				break;
			case Mode:
				runOnUiThreadIfAttached(new ModeIconUpdater(this));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void start() {
		runOnUiThreadIfAttached(new ShowProgressRunnable(this));
	}

	final void updateStatusViews() {
		if (protuneSupported) {
			// The Protune icon's level follows canCapture, 1 when true and 0 otherwise; each
			// drawable level is written only when it differs.
			int protuneStatus = getCamera().canCapture() ? 1 : 0;
			if (protuneIcon.getDrawable().getLevel() != protuneStatus) {
				protuneIcon.getDrawable().setLevel(protuneStatus);
			}
		}

		int spotmeterStatus = getCamera().isRecordingMode() ? 1 : 0;
		if (spotmeterIcon.getDrawable().getLevel() != spotmeterStatus) {
			spotmeterIcon.getDrawable().setLevel(spotmeterStatus);
		}
		resolutionText.setText(getCamera().getStatusText());
		remainingText.setText(getCamera().getRemainingTimeText());
		currentText.setText(getCamera().getRemainingText());

		batteryPercentText.setText(getCamera().getBatteryStateText());
		// A new level of 4 hides the percentage and starts the icon animation, and any other new
		// level shows the text. This runs only on a change, so going from 3 to 4 starts the
		// animation once, while 4 to 4 does nothing.
		int batteryLevel = getCamera().getBatteryState();
		if (batteryIcon.getDrawable().getLevel() != batteryLevel) {
			batteryIcon.getDrawable().setLevel(batteryLevel);
			if (batteryLevel == 4) {
				batteryPercentText.setVisibility(View.INVISIBLE);
				ImageAnimations.startAnimation(batteryIcon);
			} else {
				batteryPercentText.setVisibility(View.VISIBLE);
			}
		}

		// When the camera is not ready, the SD card error icon replaces the remaining texts.
		// INVISIBLE keeps their space, so the status row does not shift.
		if (getCamera().isReady()) {
			sdCardErrorIcon.setVisibility(View.INVISIBLE);
			remainingText.setVisibility(View.VISIBLE);
			currentText.setVisibility(View.VISIBLE);
			remainingSpacerText.setVisibility(View.VISIBLE);
		} else {
			sdCardErrorIcon.setVisibility(View.VISIBLE);
			remainingText.setVisibility(View.INVISIBLE);
			currentText.setVisibility(View.INVISIBLE);
			remainingSpacerText.setVisibility(View.INVISIBLE);
		}

		shutterController.updateButton();
	}

	final void updateModeIcon() {
		ModeResources r = getCamera().getMode().getResources();
		// ModeResources.None leaves the current icon unchanged.
		if (!r.equals(ModeResources.None))
			modeButton.setImageResource(r.getActiveLargeIconRes());
	}

	@Override
	protected void onTabShown() {
		super.onTabShown();
		EventTracker.getInstance().sendScreen("Remote Control");

		if (player != null)
			player.start();

		// OnLayoutChangeListener needs API 11. The null check keeps a single listener when
		// onTabShown repeats, and onTabHidden removes it and clears the field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& layoutChangeListener == null) {

			layoutChangeListener = new LayoutChangeListener(this);
			if (preview != null)
				preview.addOnLayoutChangeListener(layoutChangeListener);
		}
	}

	@Override
	protected void onTabHidden() {
		super.onTabHidden();

		if (player != null)
			player.pause();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& layoutChangeListener != null) {

			preview.removeOnLayoutChangeListener(layoutChangeListener);
			layoutChangeListener = null;
		}
	}
}
