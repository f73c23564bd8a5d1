package com.evrera.e_health.entity.device;

/**
 * What a connected console reported about itself when it was set up. 0 means not reported.
 */
public class BluetoothDeviceSetting {
    private boolean wattEnable;
    private boolean hrcEnable;
    private int maxLevel;
    private int maxIncline;

    public void setWattEnable(boolean wattEnable) {
        this.wattEnable = wattEnable;
    }

    public void setHrcEnable(boolean hrcEnable) {
        this.hrcEnable = hrcEnable;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMaxIncline() {
        return maxIncline;
    }

    public void setMaxIncline(int maxIncline) {
        this.maxIncline = maxIncline;
    }
}
