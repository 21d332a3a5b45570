/*
 * Names the five sounds that SoundEffects loads and plays by key.
 */
package com.obnebex.gopro.recording;

/**
 * All SoundEffects
 */
public enum SoundEffect {
    Notification,
    Shutter,
    Start,
    Stop,
    Select;
}
