/*
 * Carries one bootloader GATT link through static members only, so callers use it without binding.
 * mGattCallback turns connection changes and service discovery into EventBus events. It passes
 * descriptor writes, failed characteristic writes and notifications to mOTAListener, and only
 * while a listener is set. exchangeGattMtu, enableNotification and writeOTABootLoaderCommand
 * dereference mBluetoothGatt directly, so it must be set before any of them is called.
 */
package com.evrera.e_health.otaUpdate;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evrera.e_health.otaUpdate.event.OTABluetoothEvent;
import com.evrera.e_health.otaUpdate.utils.UUIDDatabase;

import de.greenrobot.event.EventBus;

/**
 * Holds the GATT of a console in its bootloader once WithoutCYScanFragment hands it over, and
 * carries the OTA characteristic's traffic for OTAFirmwareUpgradeFragment. OTAUpdateActivity
 * starts and stops it; it is not bound.
 * mGattCallback (added to LiteBluetooth by WithoutCYScanFragment) posts OTABluetoothEvent
 * ACTION_DEVICE_CONNECT_STATUE_CHANGED and ACTION_DISCOVERY_BLE_SERVICE, and passes the OTA
 * traffic on to mOTAListener.
 */
public class BluetoothLeService extends Service {

    /**
     * What OTAFirmwareUpgradeFragment hears; called on the GATT's thread.
     */
    public interface OTAListener {
        /**
         * Called after any successful descriptor write, since onDescriptorWrite does not check
         * which descriptor it was.
         */
        void onNotificationEnabled();

        /**
         * Gets the value of any characteristic that notifies; no UUID is checked.
         */
        void onResponse(byte[] value);

        /**
         * Gets a readable message for a disconnect, a failed descriptor write or a failed
         * characteristic write.
         */
        void onError(String message);
    }

    public static Context mContext;
    public static BluetoothAdapter mBluetoothAdapter;
    public static BluetoothGatt mBluetoothGatt;
    /**
     * Null makes every callback below drop the OTA traffic. The fragment also compares against it
     * to ignore callbacks that arrive after it cleared it.
     */
    public static OTAListener mOTAListener;
    private static String mBluetoothDeviceAddress;
    /**
     * Used only in the disconnect message; unset, the message reads "Disconnected from null".
     */
    private static String mBluetoothDeviceName;

    public static BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Posted for every state change and any status, before the listener check, so
            // subscribers hear it even when no upgrade runs.
            EventBus.getDefault().post(new OTABluetoothEvent(OTABluetoothEvent.ACTION_DEVICE_CONNECT_STATUE_CHANGED));
            // Only a disconnect counts as an error; any other state change with a listener set
            // gives just the event above.
            if (newState == BluetoothProfile.STATE_DISCONNECTED && mOTAListener != null) {
                mOTAListener.onError("Disconnected from " + mBluetoothDeviceName);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            EventBus.getDefault().post(new OTABluetoothEvent(OTABluetoothEvent.ACTION_DISCOVERY_BLE_SERVICE));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (mOTAListener == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mOTAListener.onNotificationEnabled();
            } else {
                mOTAListener.onError("Notification not enabled, status " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A successful write stays silent, because the upgrade advances on the notification
            // reply, not on the write callback.
            if (status != BluetoothGatt.GATT_SUCCESS && mOTAListener != null) {
                mOTAListener.onError("Write failed, status " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Passes the characteristic's current value at notification time.
            if (mOTAListener != null) {
                mOTAListener.onResponse(characteristic.getValue());
            }
        }
    };

    public static void setmBletoothDeviceAddress(String address) {
        mBluetoothDeviceAddress = address;
    }

    public static void setmBluetoothDeviceName(String name) {
        mBluetoothDeviceName = name;
    }

    public static void exchangeGattMtu(int mtu) {
        // The stack reports the result to onMtuChanged, which mGattCallback does not override, so
        // nothing here learns the MTU that was granted.
        mBluetoothGatt.requestMtu(mtu);
    }

    /**
     * Turns on the characteristic's notifications; onNotificationEnabled follows.
     */
    public static void enableNotification(BluetoothGattCharacteristic characteristic) {
        // Only enables delivery to this client. The descriptor write below asks the console to
        // send notifications, and its completion reaches onDescriptorWrite.
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUIDDatabase.UUID_CLIENT_CHARACTERISTIC_CONFIG);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * @return false when the write was not queued.
     */
    public static boolean writeOTABootLoaderCommand(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        // Returns false when the stack does not queue the write; the outcome of a queued write
        // comes later to onCharacteristicWrite.
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null, so the service cannot be bound.
        return null;
    }
}
