/*
 * Application subclass of SugarApp that stores itself in a static field on creation and sets up
 * app-wide services. These are the image loader with memory and disk caching, the logger at
 * verbose level, the billing binding, the featured-notification schedule and a storage folder
 * migration. Until onCreate runs, getInstance returns null and getAppContext throws, so neither
 * may be used before the application is created. On termination it deletes the temporary storage
 * folder and disconnects the license manager.
 */
package com.obnebex.gopro;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import at.fhooe.mc.gopro.free.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orm.SugarApp;
import com.obnebex.common.log.Logger;
import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.recording.FeaturedNotificationScheduler;

import java.io.File;

public class GoProCamSuite extends SugarApp {

	private static GoProCamSuite instance;

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static GoProCamSuite getInstance() {
		return instance;
	}

	private void migrateStorageFolders() {
		File[] dirs;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			dirs = getExternalMediaDirs();

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			dirs = getExternalFilesDirs(null);
		} else {
			dirs = new File[] { Environment.getExternalStorageDirectory() };
		}
		// Stores the external storage root as the storage location only when no value exists yet,
		// so a user's earlier choice is kept.
		if (!PreferenceManager.getDefaultSharedPreferences(this).contains(getString(R.string.setting_key_storage_location))) {
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString(getString(R.string.setting_key_storage_location), Environment.getExternalStorageDirectory().getAbsolutePath())
					.commit();
		}

		// Renames the old Photos and Videos folders under the app folder to GoPro Photos and GoPro
		// Videos. The null checks skip a rename when getFileAt returns null, and renameTo's
		// boolean result is ignored.
		File pd = FileUtils.getFileAt(Environment.getExternalStorageDirectory().getAbsolutePath(), "/GoPro CamSuite/Photos");
		if (pd != null) {
			pd.renameTo(FileUtils.buildFile(Environment.getExternalStorageDirectory().getAbsolutePath(), "/GoPro CamSuite/GoPro Photos"));
		}
		pd = FileUtils.getFileAt(Environment.getExternalStorageDirectory().getAbsolutePath(), "/GoPro CamSuite/Videos");
		if (pd != null) {
			pd.renameTo(FileUtils.buildFile(Environment.getExternalStorageDirectory().getAbsolutePath(), "/GoPro CamSuite/GoPro Videos"));
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set right after super.onCreate so the static accessors work for everything initialized
		// below.
		instance = this;

		// These options become the loader's defaults for any display call that gives none of its
		// own.
		DisplayImageOptions options = new DisplayImageOptions.Builder().delayBeforeLoading(100).cacheInMemory(true).cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE_SAFE).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);

		Logger.setGlobalLevel(Log.VERBOSE);
		Logger.init(this);

		LicenseManager.getInstance().bindBillingService(this);

		FeaturedNotificationScheduler.scheduleFeaturedNotification(this, false);

		migrateStorageFolders();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		FileUtils.deleteStorageDirectory(this, "/GoPro CamSuite/.temp");
		LicenseManager.getInstance().disconnect(this);
	}
}
