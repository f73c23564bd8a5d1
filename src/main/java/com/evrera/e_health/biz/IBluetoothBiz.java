/*
 * Contract for starting and stopping Bluetooth scans and for asking the user to enable Bluetooth,
 * with 2 as that request's code.
 */
package com.evrera.e_health.biz;

import android.content.Context;

import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.entity.device.Device;

public interface IBluetoothBiz {
    int REQUEST_ENABLE_BLUE_TOOTH = 2;
    void startScanBluetoothDevice(Context context, Device device);
    void stopScan(Context context, Device device);
    void requestEnable(BaseActivity activity);
}
