package com.cynovia.domyos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds consoles with a BLE scan and connects each one the first time a scan finds it (see
 * DCEquipment for what follows). Callbacks run on the main thread.
 */
public class DCEquipmentManager {

    public interface DCEquipmentManagerCallback {
        void equipmentManagerDidInitialized();

        void equipmentManagerDidDiscoverEquipment(DCEquipment equipment);

        /**
         * The console offers its own service and takes commands.
         */
        void equipmentManagerDidConnectEquipment(DCEquipment equipment);

        /**
         * The console offers the OTA service (it is in its bootloader).
         */
        void foundOTAService(DCEquipment equipment);

        void equipmentManagerDidDisconnectEquipment(DCEquipment equipment);
    }

    private static DCEquipmentManager sInstance;

    private final List<DCEquipment> mEquipments = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    DCEquipmentManagerCallback mCallback;

    public static DCEquipmentManager getInstance() {
        if (sInstance == null) {
            sInstance = new DCEquipmentManager();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
        mBluetoothAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mCallback.equipmentManagerDidInitialized();
    }

    public boolean getInitializationState() {
        return mBluetoothAdapter != null;
    }

    public void setCallBack(DCEquipmentManagerCallback callback) {
        mCallback = callback;
    }

    /**
     * Starts a new scan; the equipments of the previous one are forgotten.
     */
    public void scanEquipments() {
        mEquipments.clear();
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    public void stopScanEquipments() {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    public List<DCEquipment> getEquipments() {
        return mEquipments;
    }

    /**
     * Disconnects the equipment; equipmentManagerDidDisconnectEquipment follows. An equipment
     * without a GATT (or none) is left as it is.
     */
    public void cancelEquipmentConnection(DCEquipment equipment) {
        if (equipment != null) {
            equipment.disconnect();
        }
    }

    private void discovered(BluetoothDevice device) {
        for (DCEquipment equipment : mEquipments) {
            if (equipment.getPeripheral().getBluetoothDevice().getAddress().equals(device.getAddress())) {
                return;
            }
        }
        final DCEquipment equipment = new DCEquipment(device);
        mEquipments.add(equipment);
        mCallback.equipmentManagerDidDiscoverEquipment(equipment);
        equipment.connect(mContext);
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    discovered(device);
                }
            });
        }
    };
}
