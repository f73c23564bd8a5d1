package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): a line's points. Colour
 * and width only concern drawing, which the stand-in does not do.
 */
public class PolylineOptions extends OverlayOptions {
    private List<LatLng> mPoints;

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    @Override
    Overlay newOverlay(BaiduMap map) {
        return new Polyline(map, mPoints);
    }
}
