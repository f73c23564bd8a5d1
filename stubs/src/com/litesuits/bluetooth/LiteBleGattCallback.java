/*
 * Replacement for com.litesuits.bluetooth.LiteBleGattCallback (android-lite-bluetoothLE), a library
 * not served by any registry: a GATT callback that LiteBluetooth also tells when the link comes up
 * (onConnectSuccess) and when it fails to come up or goes down (onConnectFailure).
 */
package com.litesuits.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.litesuits.bluetooth.exception.BleException;

public abstract class LiteBleGattCallback extends BluetoothGattCallback {

    public abstract void onConnectSuccess(BluetoothGatt gatt, int status);

    public abstract void onConnectFailure(BleException exception);
}
