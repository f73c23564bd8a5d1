package com.evrera.e_health.util;

/**
 * The treadmill's parameters from its memory reply (209), read by the treadmill screens.
 */
public class MemoryValue {
    public static double speed_min;
    public static double speed_max;
    public static int incline_min;
    public static int incline_max;
    /**
     * 1 means miles, anything else kilometres.
     */
    public static int sy_value;
    public static int smart_value;
    public static int protocol_Num;
    public static int machine_code;
    public static String sy_str = "km";
}
