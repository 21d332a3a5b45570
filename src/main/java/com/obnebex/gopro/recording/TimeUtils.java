package com.obnebex.gopro.recording;

public class TimeUtils {
    /**
     * Null input also yields defValue, because Integer.parseInt throws NumberFormatException for
     * it.
     */
    public static int parseIntOrDefault(String string, int defValue) {
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Format time like: 2h15, 15min, 15sec.
     *
     * @param seconds The duration in seconds
     * @return The formatted String
     */
    public static String formatDuration(long seconds) {
        long sec = seconds % 60;
        long min = (seconds / 60) % 60;
        // Hours do not wrap at 24, so 90000 s gives "25h00". Seconds are dropped whenever hours or
        // minutes are nonzero: 135 gives "2min".
        long hour = seconds / 3600;

        if (hour != 0) {
            return String.format("%dh%02d", hour, min);
        } else if (min != 0) {
            return String.format("%dmin", min);
        } else {
            return String.format("%dsec", sec);
        }
    }

    /**
     * Splits seconds into hours, minutes & seconds
     *
     * @param totalSecs the seconds
     * @return array with [hours, minutes, seconds]
     */
    public static int[] splitSeconds(int totalSecs) {
        // For example, 3725 gives [1, 2, 5]. Negative input comes back as [0, 0, totalSecs].
        int hours = 0;
        int minutes = 0;

        if (totalSecs >= 60) {
            minutes = totalSecs / 60;
            totalSecs %= 60;
        }
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes %= 60;
        }

        return new int[]{hours, minutes, totalSecs};
    }
}
