/*
 * Turns the command line into system properties for ShowApp and for the JVM's TLS trust store,
 * runs ShowApp through JUnitCore, prints each failure's trace, and exits with 0 on success or 1
 * otherwise.
 */
package com.obnebex.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Plain java entry point of the start command: Robolectric only runs inside its JUnit runner, so
 * this hands {@link ShowApp} to JUnitCore. Usage: StartApp ActivityClass [out.png]
 */
public final class StartApp {

    public static void main(String[] args) {
        // args[0] is required; without it the array access throws before anything runs.
        System.setProperty("show.activity", args[0]);
        if (args.length > 1) {
            System.setProperty("show.out", args[1]);
        }
        // the device trusts the playlist stand-in's certificate from its start (as the pom's tests do)
        System.setProperty("javax.net.ssl.trustStore", "stubs/standin/playlist/playlist.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        // Set only when it is unset, so a -D value given on the command line wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = JUnitCore.runClasses(ShowApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
