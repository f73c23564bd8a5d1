/*
 * Replacement for com.litesuits.bluetooth.conn.LiteBleConnector (android-lite-bluetoothLE), a
 * library not served by any registry: writes a characteristic of LiteBluetooth's GATT and reports
 * the peripheral's answer.
 */
package com.litesuits.bluetooth.conn;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.litesuits.bluetooth.LiteBluetooth;
import com.litesuits.bluetooth.exception.BleException;

import java.util.UUID;

public class LiteBleConnector {
    private final LiteBluetooth mLiteBluetooth;
    private BluetoothGattCharacteristic mCharacteristic;

    public LiteBleConnector(LiteBluetooth liteBluetooth) {
        mLiteBluetooth = liteBluetooth;
    }

    /**
     * Picks the characteristic to work on from the connected GATT. The descriptor is not needed
     * for a write.
     */
    public LiteBleConnector withUUID(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
        BluetoothGattService service = mLiteBluetooth.getBluetoothGatt().getService(serviceUUID);
        mCharacteristic = service == null ? null : service.getCharacteristic(characteristicUUID);
        return this;
    }

    /**
     * Writes data with the characteristic's write type. onSuccess or onFailure follows the
     * peripheral's onCharacteristicWrite; onFailure comes at once when the write cannot start.
     *
     * @return whether the write was started
     */
    public boolean writeCharacteristic(byte[] data, final BleCharactCallback callback) {
        if (mCharacteristic == null) {
            callback.onFailure(new BleException("characteristic not found"));
            return false;
        }
        final UUID uuid = mCharacteristic.getUuid();
        BluetoothGattCallback writeCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (!uuid.equals(characteristic.getUuid())) {
                    return;
                }
                mLiteBluetooth.removeGattCallback(this);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onSuccess(characteristic);
                } else {
                    callback.onFailure(new BleException("write failed, gatt status " + status));
                }
            }
        };
        mLiteBluetooth.addGattCallback(writeCallback);
        mCharacteristic.setValue(data);
        if (!mLiteBluetooth.getBluetoothGatt().writeCharacteristic(mCharacteristic)) {
            mLiteBluetooth.removeGattCallback(writeCallback);
            callback.onFailure(new BleException("write not started"));
            return false;
        }
        return true;
    }
}
