/*
 * Holds two int constants assigned once in a static initializer.
 */
package com.obnebex.common;

public final class RawResources {

    public static final int changelog;

    public static final int changelog_master;

    static {
        changelog = 2131099648;
        changelog_master = 2131099649;
    }

}
