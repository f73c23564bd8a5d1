/*
 * Replacement for com.houwei.utils.common.TimeZoneUtil, a library not served by any registry: the
 * time zone sent with the statistics queries.
 */
package com.houwei.utils.common;

import java.util.TimeZone;

public class TimeZoneUtil {

    /**
     * The device's time zone ID, e.g. "Asia/Shanghai".
     */
    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
