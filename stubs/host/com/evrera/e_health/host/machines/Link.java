/*
 * Stand-in glue: one GATT connection of the app to a Machine, over Robolectric's
 * ShadowBluetoothGatt. It takes the app's place as the shadow's BluetoothGattCallback, so that
 * every write the shadow accepts (writeCharacteristic) reaches the machine, and it passes every
 * event on to the app's callback later on the main looper, as a phone's Bluetooth stack would.
 * Nothing reaches a closed GATT. The shadow itself answers discoverServices (with the machine's
 * services), setCharacteristicNotification, writeDescriptor, requestMtu and disconnect.
 */
package com.evrera.e_health.host.machines;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

final class Link extends BluetoothGattCallback {
    private final Machine mMachine;
    private final BluetoothGatt mGatt;
    private final ShadowBluetoothGatt mShadow;
    private final BluetoothGattCallback mApp;
    private final List<BluetoothGattService> mServices;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Made for each connectGatt to the machine's device; the connection comes up unless the
     * machine does not answer or Bluetooth is off.
     */
    Link(Machine machine, BluetoothGatt gatt) {
        mMachine = machine;
        mGatt = gatt;
        mShadow = Shadow.extract(gatt);
        mApp = mShadow.getGattCallback();
        mShadow.setGattCallback(this);
        mServices = machine.createServices();
        for (BluetoothGattService service : mServices) {
            mShadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    mShadow.allowCharacteristicNotification(characteristic);
                }
            }
        }
        machine.mLinks.add(this);
        if (machine.mAnswering && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            post(new Runnable() {
                @Override
                public void run() {
                    mShadow.notifyConnection(mMachine.getAddress());
                }
            });
        }
    }

    /**
     * Notifies value on the machine's characteristic uuid, while connected.
     */
    void notify(final UUID uuid, final byte[] value) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!mShadow.isConnected()) {
                    return;
                }
                for (BluetoothGattService service : mServices) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                    if (characteristic != null) {
                        characteristic.setValue(value);
                        mApp.onCharacteristicChanged(mGatt, characteristic, value);
                        return;
                    }
                }
            }
        });
    }

    /**
     * The machine ends the connection.
     */
    void drop() {
        post(new Runnable() {
            @Override
            public void run() {
                mShadow.notifyDisconnection(mMachine.getAddress());
            }
        });
    }

    private void post(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mShadow.isClosed()) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        post(new Runnable() {
            @Override
            public void run() {
                mApp.onConnectionStateChange(gatt, status, newState);
            }
        });
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                mApp.onServicesDiscovered(gatt, status);
            }
        });
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        final UUID uuid = characteristic.getUuid();
        final byte[] value = characteristic.getValue().clone();
        // The machine has the value before the app hears of the write, as with a write with response.
        post(new Runnable() {
            @Override
            public void run() {
                if (mMachine.mAnswering && mShadow.isConnected()) {
                    mMachine.onWrite(Link.this, uuid, value);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                mApp.onCharacteristicWrite(gatt, characteristic, status);
            }
        });
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                mApp.onDescriptorWrite(gatt, descriptor, status);
            }
        });
    }

    @Override
    public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                mApp.onMtuChanged(gatt, mtu, status);
            }
        });
    }
}
