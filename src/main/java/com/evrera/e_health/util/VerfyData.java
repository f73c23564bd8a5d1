/*
 * Static fields hold, for the whole process, the values of the speed verification replies (220);
 * each keeps its default until assigned and then its last value.
 */
package com.evrera.e_health.util;

/**
 * Results of the treadmill's speed verification (reply 220).
 */
public class VerfyData {
    public static double speed_val;
    public static double speed_min_actral;
    public static double speed_max_actral;
    public static double speed_min;
    public static double speed_max;
    public static int incline_val;
    public static int GC3;
    public static int GC5;
    public static int GC6;
    public static int wheel_size;
    public static int incline_max;
    public static boolean isSuccess;
}
