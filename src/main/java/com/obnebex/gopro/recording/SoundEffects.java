/*
 * Holds one SoundPool preloaded with a raw sound per SoundEffect and plays them at the music
 * stream's current volume. The single instance lives in SoundEffectsHolder and is created on the
 * first getInstance call. play hands each request to a PlaySoundTask, which looks up the pool id
 * in soundIds and calls playSoundId.
 */
package com.obnebex.gopro.recording;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.audio.SoundPoolFactory;
import com.obnebex.gopro.GoProCamSuite;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays all associated sound effects ({@link SoundEffect})
 */
public final class SoundEffects {
    @SuppressWarnings("deprecation")
    private SoundPool soundPool;
    private AudioManager audioManager;

    /**
     * Package-private so that PlaySoundTask can read it; filled once in the constructor and keyed
     * by effect.
     */
    Map<SoundEffect, Integer> soundIds = new HashMap<SoundEffect, Integer>();

    @SuppressWarnings("deprecation")
    SoundEffects() {
        this.soundPool = SoundPoolFactory.create(10, 5);
        this.audioManager = (AudioManager) GoProCamSuite.getAppContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // SoundPool.load returns an id at once but decodes asynchronously, so an early play can
        // return 0, which PlaySoundTask retries.
        this.soundIds
                .put(SoundEffect.Notification, this.soundPool.load(
                        GoProCamSuite.getAppContext(),
                        R.raw.snd_notification, 1));
        this.soundIds.put(SoundEffect.Shutter, this.soundPool.load(
                GoProCamSuite.getAppContext(),
                R.raw.snd_shutter, 1));
        this.soundIds.put(SoundEffect.Start, this.soundPool.load(
                GoProCamSuite.getAppContext(),
                R.raw.snd_recording_on, 1));
        this.soundIds.put(SoundEffect.Stop, this.soundPool.load(
                GoProCamSuite.getAppContext(),
                R.raw.snd_recording_off, 1));
        this.soundIds.put(SoundEffect.Select, this.soundPool.load(
                GoProCamSuite.getAppContext(), R.raw.snd_click,
                1));
    }

    @SuppressWarnings("deprecation")
    int playSoundId(int soundId) {
        // Volume is the current music volume over its maximum, e.g. 6 of 15 gives 0.4 for both
        // channels; priority is 1, with no loop and normal rate. Returns the stream id, or 0 on
        // failure.
        float v = (float) this.audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC)
                / (float) this.audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return soundPool.play(soundId, v, v, 1, 0, 1.0F);
    }

    public static SoundEffects getInstance() {
        return SoundEffectsHolder.instance;
    }

    /**
     * Plays a {@link SoundEffect}
     *
     * @param soundEffect The {@link SoundEffect} to play
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    public void play(SoundEffect soundEffect) {
        // THREAD_POOL_EXECUTOR lets effects run in parallel instead of queueing on AsyncTask's
        // default serial executor, so a sound is not held back behind another task.
        new PlaySoundTask(this).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new SoundEffect[]{soundEffect});
    }
}
