/*
 * Scans for Bluetooth Low Energy devices and reports each outcome as a BluetoothEvent posted on
 * the default EventBus, never through return values. startScanBluetoothDevice checks for BLE
 * support, looks up the adapter and checks that it is enabled, then hands off to scanLeDevice.
 * stopScan, and a Runnable posted when the scan starts, both route to the stop branch of
 * scanLeDevice. mScanning, mHandler and the cached adapter are shared by the start and stop paths,
 * and every advertisement heard is posted from mLeScanCallback. requestEnable asks the user to
 * turn Bluetooth on.
 */
package com.evrera.e_health.biz;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.entity.BluetoothInfo;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.BluetoothEvent;

import de.greenrobot.event.EventBus;

public class BluetoothBizImpl implements IBluetoothBiz {
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this object, and the auto-stop Runnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Guards against a second scan, and a second stop timer, while one is already running.
     */
    private boolean mScanning = false;
    /**
     * Milliseconds, so a scan stops on its own after 10 seconds.
     */
    private static final long SCAN_PERIOD = 10000;

    @Override
    public void startScanBluetoothDevice(final Context context, Device device) {
        PackageManager packageManager = context.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Device does not support Bluetooth Low Energy.
            EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_DEVICE_NOT_SUPPORT_BLE, AppContext.getInstance().getString(R.string.bluetooth_low_energy_not_supported)));
            return;
        }
        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            // The adapter is kept after the first lookup, so later scans skip the system-service
            // call.
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            // Posts the same action as the no-BLE case, so listeners cannot tell the two causes
            // apart.
            EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_DEVICE_NOT_SUPPORT_BLE, AppContext.getInstance().getString(R.string.bluetooth_low_energy_not_supported)));
            return;
        }
        // Ensures Bluetooth is enabled on the device.
        if (!mBluetoothAdapter.isEnabled()) {
            EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_BLUETOOTH_NOT_ENABLE, AppContext.getInstance().getString(R.string.bluetooth_not_enable)));
            return;
        }
        // The device is not used to filter the scan; it is only passed along to the timed stop.
        scanLeDevice(context, device, true);
    }

    @Override
    public void stopScan(Context context, Device device) {
        scanLeDevice(context, device, false);
    }

    @Override
    public void requestEnable(BaseActivity activity) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's choice comes back to the activity's onActivityResult under request code 2.
        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUE_TOOTH);
    }

    private void scanLeDevice(final Context context, final Device device, final boolean enable) {
        if (enable) {
            // A start request during a running scan does nothing and posts no SCAN_START event.
            if (!mScanning) {
                // Stops scanning after a pre-defined scan period.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopScan(context, device);
                    }
                }, SCAN_PERIOD);
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_SCAN_START, AppContext.getInstance().getString(R.string.scan_started)));
            }
        } else {
            // The stop branch runs even if no scan was active, so every stop call, including the
            // timer's, posts SCAN_STOP.
            mScanning = false;
            // Removes every pending post on this handler, cancelling the 10-second timer so a
            // manual stop is not followed by a second stop.
            mHandler.removeCallbacksAndMessages(null);
            // The adapter is still null if stop is called before any start found it.
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_SCAN_STOP, AppContext.getInstance().getString(R.string.scan_stopped)));
        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                                     byte[] scanRecord) {

                    BluetoothInfo bluetoothInfo = new BluetoothInfo(device);
                    // Fires for every advertisement heard, so one device can be posted many times
                    // with changing rssi values; nothing is de-duplicated here.
                    EventBus.getDefault().post(new BluetoothEvent(BluetoothEvent.ACTION_GOT_A_NEW_DEVICE, AppContext.getInstance().getString(R.string.got_a_new_device), bluetoothInfo, rssi));
                }
            };
}
