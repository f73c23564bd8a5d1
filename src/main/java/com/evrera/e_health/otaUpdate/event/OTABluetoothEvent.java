/*
 * A plain event holding an int action code, which is one of the constants below. The five codes,
 * 0x03 to 0x07, are all distinct.
 */
package com.evrera.e_health.otaUpdate.event;

/**
 * 蓝牙事件
 */
public class OTABluetoothEvent {
    //发现新的服务
    public static final int ACTION_DISCOVERY_BLE_SERVICE = 0x05;
    //扫描到设备
    public static final int ACTION_SCAN_FOUND_DEVICE = 0x07;
    //未知错误
    public static final int ACTION_ERROR = 0x06;
    //设备连接状态改变
    public static final int ACTION_DEVICE_CONNECT_STATUE_CHANGED = 0x04;

    public static final int ACTION_DEVICE_NOT_SUPPORT_BLE_ERROR = 0x03;

    public int action;

    /**
     * The constructor does not check the value, so any int is accepted as the action.
     */
    public OTABluetoothEvent(int action) {
        this.action = action;
    }

}
