/*
 * Stand-in for a machine's serial link over BLE: the Nordic UART service (the app writes frames
 * to RX, the machine notifies on TX), carrying frames f2, command, payload length n, n payload
 * bytes, checksum (the sum of the first n+3 bytes & 0xff), as util.BluetoothCommand and
 * util.BluetoothTmCommand build them. Frames that are not whole or fail the checksum are dropped.
 */
package com.evrera.e_health.host.machines;

import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

abstract class UartMachine extends Machine {
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * The link the last frame came over; what the machine sends on its own goes there.
     */
    Link mLink;
    /**
     * SystemClock.uptimeMillis (the looper clock) when the simulated state was last advanced.
     */
    long mUpdated = SystemClock.uptimeMillis();

    UartMachine(String name, String address) {
        super(name, address);
    }

    @Override
    List<BluetoothGattService> createServices() {
        return Collections.singletonList(service(SERVICE, RX, TX));
    }

    @Override
    void onWrite(Link link, UUID uuid, byte[] value) {
        int n = value.length > 3 ? value[2] & 0xff : -1;
        if (!RX.equals(uuid) || n < 0 || value.length < n + 4 || (value[0] & 0xff) != 0xf2 || value[n + 3] != checksum(value, n + 3)) {
            return;
        }
        int[] payload = new int[n];
        for (int i = 0; i < n; i++) {
            payload[i] = value[i + 3] & 0xff;
        }
        mLink = link;
        receive(value[1] & 0xff, payload);
    }

    /**
     * A valid frame from the app; answers go out with send.
     */
    abstract void receive(int command, int[] payload);

    /**
     * Sends a frame to the app over the last link.
     */
    void send(int command, int... payload) {
        if (mLink == null) {
            return;
        }
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0xf2;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 3] = (byte) payload[i];
        }
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        mLink.notify(TX, frame);
    }

    /**
     * Seconds since the state was last advanced, now taken as advanced.
     */
    double tick() {
        long now = SystemClock.uptimeMillis();
        double seconds = (now - mUpdated) / 1000.0;
        mUpdated = now;
        return seconds;
    }

    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static byte checksum(byte[] frame, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += frame[i];
        }
        return (byte) sum;
    }
}
