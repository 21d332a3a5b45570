package com.obnebex.gopro.recording;

/**
 * Ensures threading safety (through static loading mechanism) for the instance
 * of {@link SoundEffects}
 */
final class SoundEffectsHolder {
    /**
     * Class initialization runs once, on first access, under the JVM's class-loading lock.
     */
    static final SoundEffects instance = new SoundEffects();
}
