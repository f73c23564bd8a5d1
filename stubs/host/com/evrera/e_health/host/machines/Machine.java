/*
 * Stand-in for the Bluetooth LE side of a fitness machine: a named peripheral at an address that
 * offers GATT services. A Link hands it what the app writes; it answers with notifications
 * through the Link. Subclasses keep the machine's simulated state. Everything runs on the main
 * looper.
 */
package com.evrera.e_health.host.machines;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class Machine {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String mName;
    private final String mAddress;
    boolean mAnswering = true;
    int mError;
    final List<Link> mLinks = new ArrayList<>();

    protected Machine(String name, String address) {
        mName = name;
        mAddress = address;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * A machine that does not answer accepts no new connection (the app's connectGatt never
     * reports CONNECTED) and answers no write, so the app's link attempts time out.
     */
    public void setAnswering(boolean answering) {
        mAnswering = answering;
    }

    /**
     * Makes the machine report this error code; 0 clears it.
     */
    public void setError(int code) {
        mError = code;
    }

    /**
     * Drops every connection from the machine's side (the app gets DISCONNECTED).
     */
    public void disconnect() {
        for (Link link : mLinks) {
            link.drop();
        }
    }

    /**
     * The services offered to a new connection, as new objects for each.
     */
    abstract List<BluetoothGattService> createServices();

    /**
     * The app wrote value to the characteristic uuid over link.
     */
    abstract void onWrite(Link link, UUID uuid, byte[] value);

    /**
     * A primary service with a write characteristic and a notify characteristic (with its client
     * configuration descriptor); one characteristic with both properties when the UUIDs are equal.
     */
    static BluetoothGattService service(UUID service, UUID write, UUID notify) {
        BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int writeProperties = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(notify,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | (write.equals(notify) ? writeProperties : 0),
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(notifyCharacteristic);
        if (!write.equals(notify)) {
            gattService.addCharacteristic(new BluetoothGattCharacteristic(write, writeProperties,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return gattService;
    }
}
