/*
 * Replacement for com.litesuits.bluetooth.conn.BleCharactCallback (android-lite-bluetoothLE), a
 * library not served by any registry: the outcome of a characteristic write.
 */
package com.litesuits.bluetooth.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.litesuits.bluetooth.exception.BleException;

public interface BleCharactCallback {

    void onSuccess(BluetoothGattCharacteristic characteristic);

    void onFailure(BleException exception);
}
