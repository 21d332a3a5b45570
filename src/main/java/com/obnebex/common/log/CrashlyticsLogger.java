/*
 * Forwards messages and exceptions at or above its own level to Crashlytics, which must already be
 * set up through Fabric.
 */
package com.obnebex.common.log;

/**
 * Concrete implementation for CrashLytics logging.
 */
public class CrashlyticsLogger extends BaseLogger {

    public static final LoggerType CRASHLYTICS = new LoggerType("CrashLytics");

    public CrashlyticsLogger(int level) {
        super(level);
    }

    @Override
    protected void logMessage(int level, String tag, String message) {
        if (level >= getLevel()) {
            com.crashlytics.android.Crashlytics.getInstance().core.log(level, tag, message);
        }
    }

    @Override
    public void logThrowable(int level, String tag, Throwable throwable) {
        if (level >= getLevel()) {
            // Any exception thrown while reporting is caught so that logging never passes a
            // failure to the caller; a message is logged in its place.
            try {
                com.crashlytics.android.Crashlytics.getInstance().core.logException(throwable);
            } catch (Exception e) {
                logMessage(level, tag, "Could not report fatal error");
            }
        }
    }
}
