package com.obnebex.common.log;

/**
 * Common logger that is the root of all other loggers (LogCat, Crashlytics)
 */
public abstract class BaseLogger {

    /**
     * Minimum level a message needs before a subclass writes it; Logger.setGlobalLevel overwrites
     * this on every registered backend.
     */
    private int level;

    public BaseLogger(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Logs a message.
     */
    protected abstract void logMessage(int level, String tag, String message);

    /**
     * Logs <code>throwable</code>.
     */
    public abstract void logThrowable(int level, String tag, Throwable throwable);
}
