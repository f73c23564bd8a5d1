package com.evrera.e_health.util;

import android.util.Log;

/**
 * Log wrapper with the app's tag.
 */
public class L {
    private static final String TAG = "e_health";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
