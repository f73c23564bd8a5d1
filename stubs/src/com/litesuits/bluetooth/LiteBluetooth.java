/*
 * Replacement for com.litesuits.bluetooth.LiteBluetooth (android-lite-bluetoothLE), a library not
 * served by any registry: one GATT connection over android.bluetooth whose events go to every
 * callback added (the connect callback included). A link coming up is reported to the
 * LiteBleGattCallbacks as onConnectSuccess, a link failing or going down as onConnectFailure.
 */
package com.litesuits.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.litesuits.bluetooth.conn.LiteBleConnector;
import com.litesuits.bluetooth.exception.BleException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LiteBluetooth {
    private final Context mContext;
    private final BluetoothAdapter mBluetoothAdapter;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<BluetoothGattCallback> mCallbacks = new LinkedHashSet<>();
    private BluetoothGatt mBluetoothGatt;

    public LiteBluetooth(Context context) {
        mContext = context.getApplicationContext();
        mBluetoothAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Asks the user to turn Bluetooth on when it is off; the answer comes to the activity's
     * onActivityResult with requestCode.
     */
    public void enableBluetoothIfDisabled(Activity activity, int requestCode) {
        if (!mBluetoothAdapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        }
    }

    /**
     * Adds callback and connects to device.
     */
    public BluetoothGatt connect(BluetoothDevice device, boolean autoConnect, LiteBleGattCallback callback) {
        addGattCallback(callback);
        mBluetoothGatt = device.connectGatt(mContext, autoConnect, mCoreGattCallback);
        return mBluetoothGatt;
    }

    /**
     * Disconnects and releases the GATT, if any.
     */
    public void closeBluetoothGatt() {
        // Cleared first: a callback told of the disconnect may connect again.
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public void addGattCallback(BluetoothGattCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }

    public void removeGattCallback(BluetoothGattCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    public LiteBleConnector newBleConnector() {
        return new LiteBleConnector(this);
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * A copy of the callbacks, so that they can add and remove callbacks while being told.
     */
    private List<BluetoothGattCallback> callbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<>(mCallbacks);
        }
    }

    private final BluetoothGattCallback mCoreGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothGatt = gatt;
                for (BluetoothGattCallback callback : callbacks()) {
                    if (callback instanceof LiteBleGattCallback) {
                        ((LiteBleGattCallback) callback).onConnectSuccess(gatt, status);
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                BleException exception = new BleException("disconnected, gatt status " + status);
                for (BluetoothGattCallback callback : callbacks()) {
                    if (callback instanceof LiteBleGattCallback) {
                        ((LiteBleGattCallback) callback).onConnectFailure(exception);
                    }
                }
            }
            for (BluetoothGattCallback callback : callbacks()) {
                callback.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback callback : callbacks()) {
                callback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : callbacks()) {
                callback.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            for (BluetoothGattCallback callback : callbacks()) {
                callback.onCharacteristicRead(gatt, characteristic, value, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BluetoothGattCallback callback : callbacks()) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BluetoothGattCallback callback : callbacks()) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            for (BluetoothGattCallback callback : callbacks()) {
                callback.onCharacteristicChanged(gatt, characteristic, value);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : callbacks()) {
                callback.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback callback : callbacks()) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            for (BluetoothGattCallback callback : callbacks()) {
                callback.onMtuChanged(gatt, mtu, status);
            }
        }
    };
}
