package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK (a location service that can't be had here): a fix from
 * Android's LocationManager. The stand-in makes only GPS and network fixes.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final double mLatitude;
    private final double mLongitude;
    private final int mLocType;
    private final String mProvider;

    BDLocation(Location location, int locType) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mLocType = locType;
        mProvider = location.getProvider();
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getLocType() {
        return mLocType;
    }

    public String getLocTypeDescription() {
        return "fix from the " + mProvider + " provider";
    }
}
