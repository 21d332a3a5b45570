/*
 * Background task that plays one sound effect through the shared SoundEffects and retries once
 * after 50 ms when the first play call returns 0.
 */
package com.obnebex.gopro.recording;

import android.os.AsyncTask;

/**
 * Simple AsyncTask to play an effect in the background.
 */
class PlaySoundTask extends AsyncTask<SoundEffect, Void, Void> {
    final SoundEffects soundEffects;

    PlaySoundTask(SoundEffects soundEffects) {
        this.soundEffects = soundEffects;
    }

    @Override
    protected Void doInBackground(SoundEffect... effects) {
        Integer soundId = this.soundEffects.soundIds.get(effects[0]);
        // An effect missing from the map throws instead of playing silently.
        if (soundId == null) {
            throw new IllegalArgumentException("SFX does not exist");
        }
        if (this.soundEffects.playSoundId(soundId) == 0) {
            try {
                // An interrupt during this wait skips the retry.
                Thread.sleep(50L);
                this.soundEffects.playSoundId(soundId);
            } catch (InterruptedException e) {}
        }
        return null;
    }
}
