/*
 * Replacement for com.houwei.utils.common.Utils, a library not served by any registry: the date and
 * number formatting the app calls.
 */
package com.houwei.utils.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * The time in millis as text in the given SimpleDateFormat pattern, e.g. "dd-MM-yyyy".
     */
    public static String millisToStringDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * As millisToStringDate, with ASCII digits whatever the locale, for use in file names.
     */
    public static String millisToStringFilename(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * "mm:ss", two digits each.
     */
    public static String formatMinuteAndSecondToShow(int minute, int second) {
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }

    /**
     * One decimal with a dot, e.g. 3 gives "3.0" (callers compare with "3.0").
     */
    public static String formatKeepOneFloat(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * Two decimals with a dot, e.g. 2.5 gives "2.50".
     */
    public static String formatKeepTwoFloat(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
