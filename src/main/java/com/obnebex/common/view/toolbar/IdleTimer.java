/*
 * Measures idle time as the gap between now and a "last_active" timestamp kept in private shared
 * preferences, and reports to one listener. startIdleWatch and checkIdle act only when more than
 * 3000 ms have passed: they notify the listener, store a new timestamp, cancel any pending check
 * and post an IdleCheckTask on this handler 3000 ms later. stopIdleWatch clears the active flag
 * and removes that pending task.
 */
package com.obnebex.common.view.toolbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.Calendar;

/**
 * Timer that notifies its listener after 3 seconds without activity. The last
 * active time is persisted in shared preferences.
 */
public class IdleTimer extends Handler {

	IdleListener listener;

	private SharedPreferences prefs;
	private Runnable checkTask;
	private boolean timerActive;
	
	public IdleTimer(IdleListener listener, Context context) {
		prefs = context.getSharedPreferences("time_track", Context.MODE_PRIVATE);
		this.listener = listener;
		this.checkTask = new IdleCheckTask(this);
	}

	private static long now() {
		return Calendar.getInstance().getTimeInMillis();
	}

	public long getIdleTime() {
		// With no stored timestamp the default 0 makes this the full epoch time, so the first call
		// always counts as idle.
		return now() - prefs.getLong("last_active", 0L);
	}

	public void saveLastActive() {
		// A call within 1000 ms of the stored timestamp leaves it unchanged.
		if (getIdleTime() > 1000L)
			prefs.edit().putLong("last_active", now()).commit();
	}

	public void checkIdle() {
		if (timerActive && getIdleTime() > 3000L) {
			listener.onIdleChanged(true);
			saveLastActive();
			stopIdleWatch();
			timerActive = true;
			postDelayed(checkTask, 3000L);
		}
	}

	public void startIdleWatch() {
		if (getIdleTime() > 3000L) {
			listener.onIdleChanged(true);
			saveLastActive();
			stopIdleWatch();
			postDelayed(checkTask, 3000L);
			timerActive = true;
		}
	}

	public void stopIdleWatch() {
		timerActive = false;
		if (checkTask != null) {
			removeCallbacks(checkTask);
		}
		listener.onIdleChanged(true);
	}
}
