package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): the stand-in needs no
 * engine, so initialising it does nothing.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
