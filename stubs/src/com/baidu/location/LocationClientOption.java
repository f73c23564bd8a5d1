package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (a location service that can't be had here): of the options,
 * only opening GPS matters to the stand-in. Fixes come in the coordinates of Android's
 * LocationManager whatever coordinate type is asked for, and the stand-in map uses the same.
 */
public class LocationClientOption {
    boolean mOpenGps = false;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
