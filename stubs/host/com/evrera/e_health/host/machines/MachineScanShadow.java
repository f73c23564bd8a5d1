/*
 * Stand-in glue: Robolectric shadow of BluetoothAdapter, on top of the built-in one, through which
 * an LE scan finds the stand-in machines: each startLeScan made while Bluetooth is on reports
 * every machine of Machines once to the callback, on the main looper. Register it with
 * @Config(shadows = MachineScanShadow.class).
 */
package com.evrera.e_health.host.machines;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class MachineScanShadow extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started && isEnabled()) {
            Machines.advertise(callback);
        }
        return started;
    }
}
