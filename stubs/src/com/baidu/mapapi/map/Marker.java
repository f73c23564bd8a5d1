package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): a marker that keeps its
 * position.
 */
public class Marker extends Overlay {
    private LatLng mPosition;

    Marker(BaiduMap map, LatLng position) {
        super(map);
        mPosition = position;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
