package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (a location service that can't be had here): receives the
 * fixes of a LocationClient. The stand-in knows no hotspots, so onConnectHotSpotMessage is never
 * called.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int state);
}
