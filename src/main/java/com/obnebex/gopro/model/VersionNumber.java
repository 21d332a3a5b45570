/*
 * Immutable three-part version that compares and formats itself. compareVersion checks major, then
 * minor, then patch, and returns at the first part that differs.
 */
package com.obnebex.gopro.model;

/**
 * A three part version number; a part may be -1 when it is unknown.
 */
public class VersionNumber {

    private final int major;
    private final int minor;
    private final int patch;

    public VersionNumber(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * @return below 0, 0 or above 0 when this version is older, equal or newer than other
     */
    public int compareVersion(VersionNumber other) {
        // Each part compares as a plain int, so an unknown -1 sorts before 0. For example, 2.-1.0
        // against 2.0.5 returns -1 at the minor part.
        if (major != other.major)
            return major < other.major ? -1 : 1;
        if (minor != other.minor)
            return minor < other.minor ? -1 : 1;
        if (patch != other.patch)
            return patch < other.patch ? -1 : 1;
        return 0;
    }

    /**
     * @return this version, tagged with the given model code
     */
    public String fromCode(int code) {
        // For code 3 and version 1.2.3 this gives "3:1.2.3".
        return code + ":" + toString();
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
