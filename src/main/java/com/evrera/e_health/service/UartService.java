package com.evrera.e_health.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.entity.device.RemoteDiagnosis;
import com.evrera.e_health.entity.device.Treadmill;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.BluetoothTmController;
import com.evrera.e_health.util.L;

import java.util.UUID;

/**
 * Serial link to a machine over the BLE UART service: frames are written to the RX
 * characteristic, and every TX notification is handed, on the main thread, to the controller of
 * the device set with setDevice (treadmill: BluetoothTmController.handlerReceivedData; remote
 * diagnosis: BluetoothTmController.handlerReceivedRemoteData; the others:
 * BluetoothController.handlerReceivedData).
 */
public class UartService extends Service {
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    /**
     * The controllers send and keep their state on the main thread, so received frames go there too.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private Device mDevice;
    /**
     * True once TX notifications are on; until then nothing is written, since no reply could come back.
     */
    private volatile boolean mConnected = false;

    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * The device whose controller gets the received frames.
     */
    public void setDevice(Device device) {
        mDevice = device;
    }

    /**
     * Whether a machine of this kind is connected and its notifications are on.
     */
    public boolean isConnected(Device device) {
        return mConnected && mDevice != null && mDevice.getClass() == device.getClass();
    }

    /**
     * Drops the machine connected before, if any, and connects to the one at address.
     */
    public void connect(String address) {
        close();
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        mConnected = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * @return whether the write was queued; the callers write again when it was not
     */
    public boolean writeRXCharacteristic(byte[] value) {
        if (!mConnected) {
            return false;
        }
        BluetoothGattCharacteristic rxChar = mBluetoothGatt.getService(RX_SERVICE_UUID).getCharacteristic(RX_CHAR_UUID);
        rxChar.setValue(value);
        return mBluetoothGatt.writeCharacteristic(rxChar);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            L.e("onConnectionStateChange status=" + status + " newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A machine without the UART service is never written to, so the controller's link
            // attempts time out (BluetoothEvent 12).
            BluetoothGattService rxService = gatt.getService(RX_SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || rxService == null) {
                L.e("UART service not found, status=" + status);
                return;
            }
            BluetoothGattCharacteristic txChar = rxService.getCharacteristic(TX_CHAR_UUID);
            gatt.setCharacteristicNotification(txChar, true);
            BluetoothGattDescriptor descriptor = txChar.getDescriptor(CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mConnected = status == BluetoothGatt.GATT_SUCCESS;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!TX_CHAR_UUID.equals(characteristic.getUuid())) {
                return;
            }
            final byte[] value = characteristic.getValue();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDevice instanceof Treadmill) {
                        BluetoothTmController.getInstance(UartService.this).handlerReceivedData(value);
                    } else if (mDevice instanceof RemoteDiagnosis) {
                        BluetoothTmController.getInstance(UartService.this).handlerReceivedRemoteData(value);
                    } else {
                        BluetoothController.getInstance(UartService.this).handlerReceivedData(value);
                    }
                }
            });
        }
    };
}
