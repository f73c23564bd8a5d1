/*
 * Keeps one LiteBluetooth object for the whole process. init builds it from an Activity and asks
 * for Bluetooth to be enabled, and getInstance throws until init has run.
 */
package com.evrera.e_health.otaUpdate;

import android.app.Activity;

import com.litesuits.bluetooth.LiteBluetooth;

/**
 * 保证蓝牙对象唯一性
 */
public class BluetoothManager {

    private static LiteBluetooth sInstance;
    /**
     * These timeouts are public and mutable, so any caller can change them for everyone.
     */
    public static int TIME_OUT_OPERATION = 5000;
    public static int TIME_OUT_SCAN = 10000;

    /**
     * 初始化蓝牙对象（仅调用一次）
     * @param activity 宿主 activity
     */
    public static void init(Activity activity) {
        // Later calls do nothing, even when they pass a different Activity.
        if (sInstance == null) {
            sInstance = new LiteBluetooth(activity);
            sInstance.enableBluetoothIfDisabled(activity, 0x01);
        }
    }

    /**
     * 获取蓝牙对象单例
     * @return LiteBluetooth
     */
    public static LiteBluetooth getInstance() {
        if (sInstance == null) {
            // Fails fast so that callers find a missing init call at once, rather than getting a
            // null object.
            throw new RuntimeException("liteBluetooth 未初始化");
        }
        return sInstance;
    }
}
