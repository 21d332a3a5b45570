/*
 * Plain holder with package-private fields. Both fields stay null until the code that creates it
 * assigns them.
 */
package com.obnebex.gopro.model;

/**
 * A parsed firmware string: the short version (e.g. "HD4.02") and the version number after it.
 */
class FirmwareVersion {
    String shortVersion;
    VersionNumber version;
}
