/*
 * Builds the list of device kinds the app offers: each call returns a new list of seven default
 * devices in a fixed order, treadmill first and OTA update last, so callers may change it freely.
 */
package com.evrera.e_health.biz;

import com.evrera.e_health.entity.device.Bike;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.entity.device.EllipticalTrainer;
import com.evrera.e_health.entity.device.OTAUpdate;
import com.evrera.e_health.entity.device.RaceBike;
import com.evrera.e_health.entity.device.RemoteDiagnosis;
import com.evrera.e_health.entity.device.RowingMachine;
import com.evrera.e_health.entity.device.Treadmill;

import java.util.ArrayList;
import java.util.List;

public class DeviceBizImpl implements IDeviceBiz{
    @Override
    public List<Device> getAvailableDeviceList() {
        List<Device> device_list = new ArrayList<>();
        device_list.add(Treadmill.createDefaultDevice());
        device_list.add(Bike.createDefaultDevice());
        device_list.add(RaceBike.createDefaultDevice());
        device_list.add(EllipticalTrainer.createDefaultDevice());
        device_list.add(RowingMachine.createDefaultDevice());
        device_list.add(RemoteDiagnosis.createDefaultDevice());
        device_list.add(OTAUpdate.createDefaultDevice());

        return device_list;
    }
}
