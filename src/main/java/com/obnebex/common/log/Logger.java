package com.obnebex.common.log;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Fabric;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * Configurable application wide logger that allows loggin with multiple 
 * endpoints and has level support.
 * Built-in end points include LogCat and CrashLytics.
 * The Logger supports tagging in order to help out identify views/modules.
 */
public class Logger {

    private String tag;
    private static int globalLevel = Log.VERBOSE;
    /**
     * Per-instance filter; it stays 0 until setLevel is called, which lets every message through
     * to the backends.
     */
    private int level;
    /**
     * Static, so all Logger instances share the same backends and each type is added at most once.
     * Hashtable synchronizes single calls, not iteration.
     */
    private static Map<LoggerType, BaseLogger> loggers = new Hashtable<LoggerType, BaseLogger>();

    /**
     * Create Logger instance.
     */
    private Logger(String tag) {
        this.tag = tag;
        // Each new instance registers its backend in the shared map; backends already added by
        // earlier instances stay.
        if (Fabric.isInitialized()) {
            addLogger(CrashlyticsLogger.CRASHLYTICS);
        } else {
            addLogger(LogCatLogger.LOGCAT);
        }
    }

    /**
     * Create Logger instance.
     * 
     * @param tag
     *            Tag that will be added to every log message.
     */
    public static Logger create(String tag) {
        return new Logger(tag);
    }

    /**
     * Set global log level.
     */
    public static void setGlobalLevel(int level) {
        // Levels outside VERBOSE..ERROR fall back to WARN.
        if (level > Log.ERROR || level < Log.VERBOSE) {
            level = Log.WARN;
        }
        // Updates backends that already exist; globalLevel below only affects backends created
        // later.
        Collection<BaseLogger> collection = loggers.values();
        if (collection != null && (!collection.isEmpty())) {
            for (BaseLogger l : collection) {
                l.setLevel(level);
            }
        }
        globalLevel = level;
    }

    /**
     * Init the Logger with context (used when available)
     * 
     * @param context
     *            Application context.
     */
    public static void init(Context context) {
        Fabric.with(context, new com.crashlytics.android.Crashlytics());
    }

    /**
     * Add a new logger to the logger list.
     */
    public void addLogger(LoggerType type) {
        // An unknown type is ignored, and a new backend starts at the current global level.
        if (!loggers.containsKey(type)) {
            if (LogCatLogger.LOGCAT.equals(type)) {
                loggers.put(type, new LogCatLogger(globalLevel));
            } else if (CrashlyticsLogger.CRASHLYTICS.equals(type)) {
                loggers.put(type, new CrashlyticsLogger(globalLevel));
            }
        }
    }

    public void logException(Throwable t) {
        for (BaseLogger logger : loggers.values()) {
            // Each backend still applies its own level to the fixed ERROR level.
            logger.logThrowable(Log.ERROR, tag, t);
        }
    }

    /**
     * Set log level for current Logger instance.
     * 
     * @param level
     *            Log level as defined in Log class by levels.
     */
    public void setLevel(int level) {
        // Same clamping as setGlobalLevel; this level filters before the backends apply theirs.
        if (level > Log.ERROR || level < Log.VERBOSE) {
            level = Log.WARN;
        }
        this.level = level;
    }

    public void debug(String message) {
        Collection<BaseLogger> collection = loggers.values();
        if (level <= Log.DEBUG) {
            for (BaseLogger logger : collection) {
                logger.logMessage(Log.DEBUG, tag, message);
            }
        }
    }

    /**
     * Log info Message
     * 
     * @param message
     */
    public void info(String message) {
        if (level <= Log.INFO) {
            Collection<BaseLogger> collection = loggers.values();
            for (BaseLogger logger : collection) {
                logger.logMessage(Log.INFO, tag, message);
            }
        }
    }

    /**
     * Log a message at the verbose log level.
     * 
     * @param message
     *            The message you would like logged.
     */
    public void verbose(String message) {
        if (level <= Log.VERBOSE) {
            Collection<BaseLogger> collection = loggers.values();
            for (BaseLogger logger : collection) {
                logger.logMessage(Log.VERBOSE, tag, message);
            }
        }
    }

    /**
     * Log a message at the warning log level.
     * 
     * @param message
     *            The message you would like logged.
     */
    public void warn(String message) {
        if (level <= Log.WARN) {
            Collection<BaseLogger> collection = loggers.values();
            for (BaseLogger logger : collection) {
                logger.logMessage(Log.WARN, tag, message);
            }
        }
    }
}
