/*
 * Abstract base for every device type. It stores an id, a picture resource id, a name and
 * Bluetooth info through plain getters and setters. Subclasses supply the programs, result
 * fragment, score, banners, type constant and name prefix, plus the module list that
 * AvailableModularCreater requires. Because the class is Serializable, a device can be serialized
 * only while its BluetoothInfo is serializable or null.
 */
package com.evrera.e_health.entity.device;

import com.evrera.e_health.entity.BluetoothInfo;
import com.evrera.e_health.entity.Program;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.fragment.SportResultFragment;

import java.io.Serializable;
import java.util.List;

public abstract class Device implements Serializable, AvailableModularCreater {

    /**
     * Subclasses declare their own UIDs; this one covers the fields declared here.
     */
    private static final long serialVersionUID = -9056713550578645344L;

    private int deviceId;//id
    private int devicePicResourceId;//图片资源
    private String deviceName;//名称
    private BluetoothInfo bluetoothInfo;//蓝牙信息

    public abstract List<Program> getAvailableProgramList();//当前设备对应的可用运动程序列表

    /**
     * Subclasses may narrow the return type, as Bike does by returning BikeSportResultFragment.
     */
    public abstract SportResultFragment getSportResultFragment();

    /**
     * The scoring rule is left entirely to each subclass: Bike scores by distance bands, while
     * ElectronicScale always returns 0.
     */
    public abstract int calSportScore(SportData sportData, SportTarget sportTarget);

    public abstract int[] getBannerResourceIdArr();

    public abstract int getDeviceType();//获取该设备对应的设备类型常量

    public abstract String getPrefixName();

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDevicePicResourceId() {
        return devicePicResourceId;
    }

    public void setDevicePicResourceId(int devicePicResourceId) {
        this.devicePicResourceId = devicePicResourceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public BluetoothInfo getBluetoothInfo() {
        return bluetoothInfo;
    }

    public void setBluetoothInfo(BluetoothInfo bluetoothInfo) {
        this.bluetoothInfo = bluetoothInfo;
    }
}
