/*
 * Stand-in glue: the registry of the stand-in machines and their place behind Robolectric's
 * Bluetooth shadows. Each machine is the default adapter's BluetoothDevice for its address
 * (BluetoothAdapter.getRemoteDevice), named after the machine; every connectGatt to it opens a
 * Link to the machine (ShadowBluetoothDevice's connection interceptor). An LE scan finds the
 * machines through MachineScanShadow, which the tests and the start register with
 * @Config(shadows = MachineScanShadow.class) (or "shadows=" in robolectric.properties).
 */
package com.evrera.e_health.host.machines;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Machines {
    /**
     * Names of the machines install() sets up; each starts with its device's prefix
     * (entity/device getPrefixName(); the treadmill has none).
     */
    public static final String BIKE = "EW-BK-0001";
    public static final String RACE_BIKE = "EW-JS-0001";
    public static final String ELLIPTICAL = "EW-EP-0001";
    public static final String ROWING = "EW-ST-0001";
    public static final String TREADMILL = "EW-TM-0001";
    public static final String OTA_CONSOLE = "EW-OTA-0001";

    private static final Map<String, Machine> sMachines = new LinkedHashMap<>();

    private Machines() {
    }

    /**
     * Declares the BLE feature, turns Bluetooth on and registers, in place of any machine before,
     * a bike, race bike, elliptical, rowing machine, treadmill and OTA console (addresses
     * C0:FF:EE:00:00:01 to 06 in that order).
     */
    public static void install() {
        ShadowPackageManager packageManager = Shadow.extract(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        setBluetoothEnabled(true);
        sMachines.clear();
        add(new F2Console(BIKE, "C0:FF:EE:00:00:01", false, 16, 0));
        add(new F2Console(RACE_BIKE, "C0:FF:EE:00:00:02", false, 8, 0));
        add(new F2Console(ELLIPTICAL, "C0:FF:EE:00:00:03", false, 16, 10));
        add(new F2Console(ROWING, "C0:FF:EE:00:00:04", true, 16, 0));
        add(new TreadmillMachine(TREADMILL, "C0:FF:EE:00:00:05"));
        add(new OtaConsole(OTA_CONSOLE, "C0:FF:EE:00:00:06"));
    }

    public static <T extends Machine> T add(final T machine) {
        sMachines.put(machine.getName(), machine);
        ShadowBluetoothDevice device = Shadow.extract(device(machine));
        device.setName(machine.getName());
        device.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                new Link(machine, gatt);
            }
        });
        return machine;
    }

    /**
     * The machine of that name, e.g. {@code F2Console bike = Machines.get(Machines.BIKE)}.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Machine> T get(String name) {
        return (T) sMachines.get(name);
    }

    /**
     * Off, the scan finds nothing, no connection comes up and the open ones drop.
     */
    public static void setBluetoothEnabled(boolean enabled) {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(enabled);
        if (!enabled) {
            for (Machine machine : sMachines.values()) {
                machine.disconnect();
            }
        }
    }

    /**
     * Reports every machine to a scan's callback, on the main looper, with a scan record holding
     * its name.
     */
    static void advertise(final BluetoothAdapter.LeScanCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Machine machine : sMachines.values()) {
            final BluetoothDevice device = device(machine);
            byte[] name = machine.getName().getBytes(StandardCharsets.US_ASCII);
            final byte[] scanRecord = new byte[name.length + 5];
            scanRecord[0] = 2;
            scanRecord[1] = 0x01;
            scanRecord[2] = 0x06;
            scanRecord[3] = (byte) (name.length + 1);
            scanRecord[4] = 0x09;
            System.arraycopy(name, 0, scanRecord, 5, name.length);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLeScan(device, -60, scanRecord);
                }
            });
        }
    }

    private static BluetoothDevice device(Machine machine) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(machine.getAddress());
    }
}
