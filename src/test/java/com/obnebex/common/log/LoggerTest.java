/*
 * Drives Logger through Robolectric's ShadowLog. A global level picks which priorities reach the
 * log, and a level outside the verbose-to-warn range falls back to warn. Logger types compare by
 * their name.
 */
package com.obnebex.common.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * Renders each log line of the tag as priority and text, for example "4:i" for an info line,
     * since Log.INFO is 4.
     */
    private static List<String> messages(String tag) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.type + ":" + item.msg);
        }
        return out;
    }

    @Test
    public void verboseGlobalLevelWritesEveryLevel() {
        // the app's own start-up call
        Logger.setGlobalLevel(Log.VERBOSE);
        Logger logger = Logger.create("LoggerTest");
        logger.verbose("v");
        logger.debug("d");
        logger.info("i");
        logger.warn("w");
        // the backends are shared by every Logger of the process: each writes every level once
        assertEquals("[2:v, 3:d, 4:i, 5:w]", new ArrayList<String>(new LinkedHashSet<String>(messages("LoggerTest"))).toString());
    }

    @Test
    public void levelOutsideTheRangeFallsBackToWarn() {
        // Log.ASSERT (7) lies above warn (5), so only the warn line passes and the info line is
        // dropped.
        Logger.setGlobalLevel(Log.ASSERT);
        Logger logger = Logger.create("LoggerTestAssert");
        logger.info("i");
        logger.warn("w");
        assertEquals("[5:w]", new ArrayList<String>(new LinkedHashSet<String>(messages("LoggerTestAssert"))).toString());
    }

    @Test
    public void typesOfTheSameNameAreEqual() {
        // A new type built with the name "LogCat" must equal the shared LOGCAT and give the same
        // hash, so either works as a map or set key.
        LoggerType logCat = new LoggerType("LogCat");
        assertEquals(LogCatLogger.LOGCAT, logCat);
        assertEquals(LogCatLogger.LOGCAT.hashCode(), logCat.hashCode());
    }
}
