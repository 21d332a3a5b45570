/*
 * Writes messages at or above its own level to Android LogCat through Log.println and skips null
 * messages. For throwables only the message text is printed, without the stack trace.
 */
package com.obnebex.common.log;

import android.util.Log;

/**
 * Concrete implementation for Android LogCat logging.
 */
public class LogCatLogger extends BaseLogger {

    public static final LoggerType LOGCAT = new LoggerType("LogCat");

    public LogCatLogger(int level) {
        super(level);
    }

    @Override
    protected void logMessage(int level, String tag, String message) {
        if (level >= getLevel()) {
            if (message != null) {
                Log.println(level, tag, message);
            }
        }
    }

    @Override
    public void logThrowable(int level, String tag, Throwable throwable) {
        if (level >= getLevel()) {
            // A null throwable, or one without a message, produces no output at all.
            if (throwable != null && throwable.getMessage() != null) {
                Log.println(level, tag, throwable.getMessage());
            }
        }
    }
}
