package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): something kept on a
 * BaiduMap until it is removed or the map is cleared.
 */
public abstract class Overlay {
    private final BaiduMap mMap;

    Overlay(BaiduMap map) {
        mMap = map;
    }

    public void remove() {
        mMap.mOverlays.remove(this);
    }
}
