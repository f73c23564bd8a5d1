/*
 * Copies a Bluetooth device's name, address, bond state and type into plain fields when it is
 * built, so the values can travel by Java serialization without the BluetoothDevice itself. There
 * are no setters.
 */
package com.evrera.e_health.entity;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class BluetoothInfo implements Serializable {
    private static final long serialVersionUID = 5127420378909329945L;
    private String deviceName;
    private String deviceAddress;

    private int deviceBondState;
    private int deviceType;

    public BluetoothInfo(BluetoothDevice device) {
        // With a null device every field keeps its default: null strings, and 0 for bond state and
        // type.
        if (device != null) {
            deviceName = device.getName();
            deviceAddress = device.getAddress();
            deviceBondState = device.getBondState();
            deviceType = device.getType();
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getDeviceBondState() {
        return deviceBondState;
    }

    public int getDeviceType() {
        return deviceType;
    }

}
