/*
 * Forwards the IdleTimer's idle changes to a ToolbarCallback and toggles the window's
 * keep-screen-on flag. The timer is built with this controller as its listener, so every
 * onIdleChanged call comes from it. checkIdle, called on each interaction, restarts the watch, and
 * stopIdleWatch ends it. keepAwake and allowSleep do not involve the timer at all and must be
 * called in pairs, because the flag stays on the window until it is cleared.
 */
package com.obnebex.common.view.toolbar;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Shows the controls of a screen on user activity and hides them after 3 s without any, through
 * an IdleTimer. The timer reports true on activity and false once idle, which is passed on as the
 * controls' visibility. It also keeps the screen on while media plays.
 */
public class ToolbarController implements IdleListener {

    private final Activity activity;
    private final ToolbarCallback callback;
    private final IdleTimer idleTimer;

    public ToolbarController(Activity activity, ToolbarCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The timer gets this controller as its listener, so its reports come back through
        // onIdleChanged.
        this.idleTimer = new IdleTimer(this, activity);
    }

    /**
     * Call on user interaction: shows the controls if they were idle and watches for the next idle
     * period.
     */
    public void checkIdle() {
        idleTimer.startIdleWatch();
    }

    /**
     * Stops watching and shows the controls.
     */
    public void stopIdleWatch() {
        idleTimer.stopIdleWatch();
    }

    /**
     * Keeps the screen on, e.g. while a video plays.
     */
    public void keepAwake() {
        // The flag belongs to this activity's window, so it only has an effect while that window
        // is shown.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Lets the screen turn off again.
     */
    public void allowSleep() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onIdleChanged(boolean isIdle) {
        // The boolean is passed on unchanged as the visibility flag.
        callback.onControlsVisibilityChanged(isIdle);
    }
}
