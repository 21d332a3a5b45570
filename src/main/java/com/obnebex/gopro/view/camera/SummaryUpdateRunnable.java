/*
 * Runnable that carries a preference and the summary text to set on it. Both are captured at
 * construction, so the text is fixed when the runnable is posted, not when it runs.
 */
package com.obnebex.gopro.view.camera;

import android.preference.Preference;

/**
 * Posted to the main thread to show a new summary on a settings preference.
 */
class SummaryUpdateRunnable implements Runnable {
    final CameraSettingsFragment owner;
    final Preference preference;
    final String summary;

    SummaryUpdateRunnable(CameraSettingsFragment owner, Preference preference, String summary) {
        this.owner = owner;
        this.preference = preference;
        this.summary = summary;
    }

    @Override
    public void run() {
        preference.setSummary(summary);
    }
}
