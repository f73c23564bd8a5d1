package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): a line that keeps a copy
 * of its points.
 */
public class Polyline extends Overlay {
    private final List<LatLng> mPoints;

    Polyline(BaiduMap map, List<LatLng> points) {
        super(map);
        mPoints = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
