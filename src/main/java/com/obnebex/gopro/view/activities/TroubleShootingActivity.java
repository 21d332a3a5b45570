/*
 * Guides the user through reconnecting and pairing a camera as a series of steps, each shown by
 * replacing the content view in showStep. Without a model extra it starts at Intro, where choosing
 * Hero 3 or Hero 4 leads to paged instructions; with one it goes straight to Paging. After the
 * last page, the scanned-camera list or the PIN screen follows, depending on whether the connected
 * BSSID matches the extra MAC. Scan results from the base class feed the list and Wi-Fi change
 * fragments, and a successful pairing leads to the Wi-Fi change step.
 */
package com.obnebex.gopro.view.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.wifi.GoProWifiManager;
import com.obnebex.gopro.connection.ConnectionTarget;
import com.obnebex.gopro.service.CameraDiscoveryService;
import com.obnebex.gopro.view.dialog.PasswordDialog;
import com.obnebex.gopro.view.troubleshooting.TroubleShootingInfoFragment;
import com.obnebex.gopro.view.troubleshooting.TroubleShootingListFragment;
import com.obnebex.gopro.view.troubleshooting.TroubleShootingNameFragment;
import com.obnebex.gopro.view.troubleshooting.TroubleShootingPinFragment;
import com.obnebex.gopro.view.paging.CirclePageIndicator;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Instructions for pairing a camera
 */
public class TroubleShootingActivity extends AbstractCameraDiscoverActivity implements View.OnClickListener {

	/**
	 * -1 means no model chosen; 3 and 4 come from the Intro buttons or the extra-model extra.
	 */
	private int selectedModel;
	/**
	 * "invalid_mac" marks that no target camera was passed; otherwise it is compared to the
	 * connected BSSID after the last page.
	 */
	private String macAddress;

	private TroubleShootingPagerAdapter pagerAdapter;
	/**
	 * Each fragment field stays set after its step is left, so updateScanResults keeps passing
	 * results to it.
	 */
	private TroubleShootingListFragment cameraListFragment;
	private TroubleShootingPinFragment pairingFragment;
	private TroubleShootingNameFragment wifiChangeFragment;

	private Button continueButton;
	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;

	/**
	 * Current screen; isWifiChangeAllowed, requestPassword and the continue button all branch on
	 * it.
	 */
	private TroubleShootingStep step;
	/**
	 * Becomes true once a PIN is submitted, and is passed to the PIN fragment whenever pairing is
	 * shown again, for example after a wrong PIN.
	 */
	private AtomicBoolean pairingStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults are set first, so a missing intent or bundle falls back to Intro.
		selectedModel = -1;
		macAddress = "invalid_mac";
		pairingStarted = new AtomicBoolean();

		// Get extras from intent
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				selectedModel = bundle.getInt("extra-model", -1);
				macAddress = bundle.getString("extra-mac", "invalid_mac");
			}
		}

		// -1 shows Intro; any other value goes straight to paging, for example extra-model 4
		// builds three info pages.
		switch (selectedModel) {
			case -1:
				showStep(TroubleShootingStep.Intro);
				break;
			default:
				showStep(TroubleShootingStep.Paging);
				setupPager(createPages(selectedModel));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Close password dialog when activity is paused.
		DialogFragment passwordDialog = (DialogFragment) getFragmentManager().findFragmentByTag("password");
		if (passwordDialog != null) {
			passwordDialog.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.getInstance().sendScreen("Trouble Shooting");
	}

	/**
	 * Each call replaces the whole content view, so Paging looks up its pager views again and each
	 * fragment step commits a new fragment into flContent.
	 */
	private void showStep(TroubleShootingStep state) {
		step = state;

		switch (step) {
			case Intro:
				setContentView(R.layout.activity_troubleshooting_camera_selection);
				findViewById(R.id.btnHero3).setOnClickListener(this);
				findViewById(R.id.btnHero4).setOnClickListener(this);
				findViewById(R.id.tvTroubleShootingHelpText).setOnClickListener(this);
				break;
			case Paging:
				setContentView(R.layout.activity_troubleshooting_pager);
				viewPager = (ViewPager) findViewById(R.id.vpTroubleshooting);
				pageIndicator = (CirclePageIndicator) findViewById(R.id.cpiTroubleshooting);
				continueButton = (Button) findViewById(R.id.btnContinue);
				continueButton.setOnClickListener(this);
				break;
			case List:
				setContentView(R.layout.activity_troubleshooting_container);
				cameraListFragment = TroubleShootingListFragment.newInstance();

				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// commit() is asynchronous; the fragment attaches on a later pass of the main
				// loop.
				transaction.replace(R.id.flContent, cameraListFragment).commit();
				break;
			case Pairing:
				setContentView(R.layout.activity_troubleshooting_container);
				pairingFragment = TroubleShootingPinFragment.newInstance(pairingStarted.get());

				fragmentManager = getFragmentManager();
				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.flContent, pairingFragment).commit();
				break;
			case WifiChange:
				EventTracker.getInstance().trackActionLabel(
						Category.TroubleShooting,
						Action.Connect,
						"sucess");

				setContentView(R.layout.activity_troubleshooting_container);
				wifiChangeFragment = new TroubleShootingNameFragment();

				fragmentManager = getFragmentManager();
				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.flContent, wifiChangeFragment).commit();
				break;
			default:
				break;
		}
	}

	/**
	 * Must follow showStep(Paging), which assigns viewPager and pageIndicator.
	 */
	private void setupPager(Fragment[] pages) {
		pagerAdapter = new TroubleShootingPagerAdapter(this, getFragmentManager(), pages);
		viewPager.setAdapter(pagerAdapter);

		// Bind the circle indicator to the view pager
		pageIndicator.setViewPager(viewPager);
	}

	/**
	 * Hero 3 gets two pages and Hero 4 three; any other model returns null.
	 */
	private Fragment[] createPages(int cameraModel) {
		Fragment[] screens = null;

		switch (cameraModel) {
			case 3:
				screens = new Fragment[]{
						TroubleShootingInfoFragment.newInstance(
								R.string.troubleshooting_title_intro,
								R.drawable.tutorial2,
								R.string.troubleshooting_text_step1),
						TroubleShootingInfoFragment.newInstance(
								R.string.troubleshooting_title_intro,
								R.drawable.tutorial1,
								R.string.troubleshooting_text_step2)
				};
				break;
			case 4:
				screens = new Fragment[]{
						TroubleShootingInfoFragment.newInstance(
								R.string.troubleshooting_title_intro,
								R.drawable.tutorial2,
								R.string.troubleshooting_text_step1),
						TroubleShootingInfoFragment.newInstance(
								R.string.troubleshooting_title_intro,
								R.drawable.tutorial1,
								R.string.troubleshooting_text_step2),
						TroubleShootingInfoFragment.newInstance(
								R.string.troubleshooting_title_intro,
								R.drawable.tutorial2,
								R.string.troubleshooting_text_step3)
				};
				break;
		}

		return screens;
	}

	@Override
	public void updateScanResults(List<ConnectionTarget> scanResults) {
		// A fragment is non-null only once its step has been shown, so results go only to steps
		// already reached.
		if (cameraListFragment != null) {
			cameraListFragment.updateCameras(scanResults);
		}
		if (wifiChangeFragment != null) {
			wifiChangeFragment.selectCamera(scanResults);
		}
	}

	/**
	 * Delegates to connectCamera, which stops discovery and starts connecting.
	 */
	public void selectCamera(ConnectionTarget target) {
		connectCamera(target);
	}

	@Override
	public void startPairing(String pin) {
		// Set before the task runs, so a later showPairing builds the PIN fragment with true.
		pairingStarted.set(true);
		super.startPairing(pin);
	}

	@Override
	public void showPairing() {
		showStep(TroubleShootingStep.Pairing);
	}

	@Override
	protected void closeScreen() {
		finish();
	}

	@Override
	protected boolean isWifiChangeAllowed() {
		// False only on the WifiChange step, so a non-Hero camera of model 12 and above that
		// becomes ready after the rename completes the connection instead of reopening pairing.
		boolean isWifiStep = step.equals(TroubleShootingStep.WifiChange);
		return !isWifiStep;
	}

	@Override
	protected void showWifiChange() {
		showStep(TroubleShootingStep.WifiChange);
		// Choosing a camera stopped discovery; its scans find the camera under the new name.
		startService(new Intent(this, CameraDiscoveryService.class));
	}

	@Override
	protected void requestPassword() {
		// On the WifiChange step the fragment's typed password is sent directly; on other steps a
		// dialog asks for it, where OK connects and Cancel dismisses.
		boolean isWifiStep = step.equals(TroubleShootingStep.WifiChange);
		if (isWifiStep && wifiChangeFragment != null) {
			connectWithPassword(wifiChangeFragment.getPassword());
		} else {
			final PasswordDialog passwordDialog = PasswordDialog.create(this);
			passwordDialog
					.setTitle(R.string.title_dialog_wifi_password)
					.setHint(R.string.hint_default_password)
					.setNegativeButton(
							R.string.button_dialog_cancel,
							new DismissClickListener(this))
					.setPositiveButton(
							R.string.button_dialog_ok,
							new WifiPasswordClickListener(this, passwordDialog));
			passwordDialog.show(getFragmentManager(), "password");
		}
	}

	@Override
	protected void onConnectionLost() {
	}

	@Override
	protected void onConnectionReady() {
	}

	@Override
	public void onClick(View view) {
		// Go to next screen
		switch (view.getId()) {
			case R.id.btnHero4:
				EventTracker.getInstance().trackActionLabel(
						Category.TroubleShooting,
						Action.Select,
						"Hero 4");
				// Choosing a model builds its pages straight away; Hero 4 gives three.
				selectedModel = 4;
				showStep(TroubleShootingStep.Paging);
				setupPager(createPages(selectedModel));
				break;
			case R.id.btnHero3:
				EventTracker.getInstance().trackActionLabel(
						Category.TroubleShooting,
						Action.Select,
						"Hero 3");
				selectedModel = 3;
				showStep(TroubleShootingStep.Paging);
				setupPager(createPages(selectedModel));
				break;
			case R.id.tvTroubleShootingHelpText:
				Intent helpIntent = new Intent(this, AboutActivity.class);
				helpIntent.putExtra(AboutActivity.EXTRA_SHOW_HELP, true);
				// CLEAR_TOP reuses an AboutActivity already in the task and clears the activities
				// above it.
				helpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(helpIntent);
				break;
			case R.id.btnContinue:
				switch (step) {
					case Paging:
						if (viewPager != null) {
							// Example: with three Hero 4 pages on the last page, item 2 gives 3,
							// which equals getCount, so this press ends paging.
							int current = viewPager.getCurrentItem() + 1;

							if (current < pagerAdapter.getCount()) {
								// Go to next step
								viewPager.setCurrentItem(current);
							} else {
								// All steps done. Show appropriate screen
								if ("invalid_mac".equals(macAddress)) {
									// No target camera selected
									showStep(TroubleShootingStep.List);
								} else {
									// Pairing is offered only when the phone is already on the
									// target camera's Wi-Fi; otherwise the list is shown for
									// connecting to it.
									GoProWifiManager wifi = GoProWifiManager.getInstance();

									if (macAddress.equals(wifi.getBssid())) {
										// The connected WiFi is the target camera
										showStep(TroubleShootingStep.Pairing);
									} else {
										// Wrong WiFi selected, show list to connect to
										showStep(TroubleShootingStep.List);
									}
								}
							}
						}
						break;
				}
				break;
		}
	}
}
