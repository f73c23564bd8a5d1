/*
 * Event object carried on the event bus for Bluetooth scanning, connection and workout updates.
 * The action code says which other fields matter, and each constructor fills only the fields for
 * its kind of event.
 */
package com.evrera.e_health.event;

import com.evrera.e_health.entity.BluetoothInfo;
import com.evrera.e_health.entity.SportData;

public class BluetoothEvent {
    /**
     * Action codes run from 1 to 12. The no-argument constructor leaves action at 0, which matches
     * none of them.
     */
    public static final int ACTION_GOT_A_NEW_DEVICE = 1;
    public static final int ACTION_DEVICE_NOT_SUPPORT_BLE = 2;
    public static final int ACTION_SCAN_STOP = 3;
    public static final int ACTION_SCAN_START = 4;
    public static final int ACTION_BLUETOOTH_NOT_ENABLE = 5;
    public static final int ACTION_TEST_BLUETOOTH_CONNECTION_SUCCESS = 6;
    public static final int ACTION_INIT_DEVICE_SUCCESS = 7;
    public static final int ACTION_UPDATE_SPORT_INFO = 8;
    public static final int ACTION_BLUETOOTH_DEVICE_ERROR = 9;
    public static final int ACTION_SPORT_AUTO_FINISHED = 10;
    public static final int ACTION_SPORT_PAUSED = 11;
    public static final int ACTION_TEST_BLUETOOTH_CONNECTION_TIMEOUT = 12;
    /**
     * Fields are public and mutable, so a subscriber reads them directly.
     */
    public int action;
    public String message;
    public BluetoothInfo bluetoothInfo;
    public int rssi;
    public SportData sportData;
    public int err;

    public BluetoothEvent() {
    }

    public BluetoothEvent(int action, String message) {
        this.action = action;
        this.message = message;
    }

    /**
     * Fills err for failure events. The other constructors leave it at 0.
     */
    public BluetoothEvent(int action, String message, int err) {
        this.action = action;
        this.message = message;
        this.err = err;
    }

    /**
     * Used when a device is found during a scan: bluetoothInfo and rssi are set, and sportData
     * stays null.
     */
    public BluetoothEvent(int action, String message, BluetoothInfo bluetoothInfo, int rssi) {
        this.action = action;
        this.message = message;
        this.bluetoothInfo = bluetoothInfo;
        this.rssi = rssi;
    }

    /**
     * Carries a workout data sample, so bluetoothInfo stays null and rssi stays 0.
     */
    public BluetoothEvent(int action, String message, SportData sportData) {
        this.action = action;
        this.message = message;
        this.sportData = sportData;
    }


}
