package com.obnebex.gopro.recording;

import android.annotation.SuppressLint;
import android.content.Context;

import at.fhooe.mc.gopro.free.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class FormatUtils {
    /**
     * Uppercase hex digits, indexed by nibble value 0 to 15.
     */
    protected static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E',
            'F',};

    /**
     * Converts time to readable format 00:00 w/o leading hours part if 0.
     *
     * @param time time in seconds
     * @return formatted String
     */
    @SuppressWarnings("NewApi")
    @SuppressLint("NewApi")
    public static String formatTime(int time) {
        // Minutes carry no leading zero (125 gives "2:05"), but times under a minute do (45 gives
        // "00:45"). Hours are not capped: 3725 gives "1:02:05".
        if (time == 0) {
            return "00:00";
        }

        int[] tParts = TimeUtils.splitSeconds(time);
        if (tParts[0] > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", tParts[0], tParts[1],
                    tParts[2]);
        } else if (tParts[1] > 0) {
            return String.format(Locale.US, "%d:%02d", tParts[1], tParts[2]);
        } else {
            return String.format(Locale.US, "00:%02d", tParts[2]);
        }
    }

    /**
     * Converts a size in bytes to a readable size w/ kB/MB/GB tag
     *
     * @param size size in bytes
     * @return formatted String
     */
    public static String formatFileSize(final long size) {
        // Sizes use 1024-based units. Below 1024 kB the value is truncated to whole kB, so 1536
        // bytes gives "1 kB". The decimal separator follows the default locale. GB is the largest
        // unit.
        double fileSizeInKB = (double) size / 1024;

        String stringFormat = "%s kB";
        if (fileSizeInKB < 1024) {
            return String.format(Locale.getDefault(), stringFormat, (int) fileSizeInKB);
        }

        double fileSizeInMB = fileSizeInKB / 1024;
        stringFormat = "%.2f MB";
        if (fileSizeInMB < 1024) {
            return String.format(Locale.getDefault(), stringFormat, fileSizeInMB);
        }

        double fileSizeInGB = fileSizeInMB / 1024;
        stringFormat = "%.2f GB";
        return String.format(Locale.getDefault(), stringFormat, fileSizeInGB);
    }

    /**
     * converts a length in seconds to a readable time duration w/
     * plural tag if necessary
     *
     * @param seconds the time duration in seconds
     * @return formatted String
     */
    @SuppressWarnings("NewApi")
    @SuppressLint("NewApi")
    public static String formatDurationText(Context context, int seconds) {
        // The extra second shifts bucket edges, so 59 gives "1 minute" and 3599 gives "1 hour".
        // Larger units are truncated: 150 becomes 151, which is 2 minutes.
        seconds++; // round to next sec
        String res;
        if (seconds < 60) {
            // The number is prepended here and also passed as the format argument of the plural
            // resource.
            res = String.valueOf(seconds) + " "
                    + context.getResources().getQuantityString(R.plurals.plural_seconds, seconds, seconds);
        } else {
            int minutes = seconds / 60;
            if (minutes < 60) {
                res = String.valueOf(minutes) + " "
                        + context.getResources().getQuantityString(R.plurals.plural_minutes, minutes, minutes);
            } else {
                int hours = minutes / 60;
                res = String.valueOf(hours) + " "
                        + context.getResources().getQuantityString(R.plurals.plural_hours, hours, hours);
            }
        }
        return res;
    }

    /**
     * Formats any String for usage in HTTP request by URL-encoding it
     *
     * @param string String to encode
     * @return Encoded String
     */
    public static String urlEncode(final String string) {
        // Null input is returned as null.
        String encoded = string;
        if (null != string) {
            try {
                encoded = URLEncoder.encode(string, "UTF-8");
                // The URLEncoder encodes space as "+"; change it to "%20" here.
                encoded = encoded.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                // leave original string as-is
                e.printStackTrace();
            }
        }
        return encoded;
    }


    /**
     * joins a collection of String
     *
     * @param sources the source strings to join
     * @param with    the delimiter
     * @return a new String
     */
    public static String join(Collection<?> sources, String with) {
        // An empty collection gives "". Each element is appended via its string form, so a null
        // element becomes "null".
        StringBuilder sb = new StringBuilder();
        Iterator<?> iter = sources.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next());
            if (iter.hasNext()) {
                sb.append(with);
            }
        }
        return sb.toString();
    }

    /**
     * Encode and append parameters to a buffer. No nulls and no parameter set or value larger than
     * 0xFF characters.
     *
     * @param buf     buffer to store encoded and to-be-encoded data
     * @param parts   data array
     */
    public static void appendLengthPrefixed(StringBuilder buf, String[] parts) {
        for (String s : parts) {
            // The length is written as two lowercase hex digits, for example "abc" becomes
            // "%03abc". Longer strings would need more digits, and a null element throws
            // NullPointerException.
            buf.append("%").append(String.format("%02x", s.length())).append(s);
        }
    }

    /**
     * @param str    String which should end with given parameter
     * @param suffix parameter to check
     * @return true if ends with parameter, false if not
     */
    public static boolean endsWithIgnoreCase(String str, String suffix) {
        // Both arguments must be non-null.
        return str.toLowerCase().endsWith(suffix.toLowerCase());
    }

    /**
     * @param value String to be stripped
     * @return stripped String if quoted, input String if not
     */
    public static String stripQuotes(String value) {
        // Strip quote chars if quoted
        if (value != null && value.length() > 1
                && ((value.startsWith("\"") && value.endsWith("\""))
                || (value.startsWith("'") && value.endsWith("'")))) {
            // Only one outer pair of matching quotes is removed. Mixed quotes such as 'abc" are
            // left as is.
            value = value.substring(1, value.length() - 1);

        }
        return value;
    }

}
