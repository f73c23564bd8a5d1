/*
 * Contract for supplying the device kinds the app offers.
 */
package com.evrera.e_health.biz;

import com.evrera.e_health.entity.device.Device;

import java.util.List;

public interface IDeviceBiz {
    List<Device> getAvailableDeviceList();
}
