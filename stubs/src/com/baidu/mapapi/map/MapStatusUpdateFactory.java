package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): map status updates, in
 * the same linear projection as BaiduMap's taps.
 */
public class MapStatusUpdateFactory {
    private static final float MAX_ZOOM = 21;

    public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new MapStatusUpdate(new MapStatus(latLng, zoom));
    }

    /**
     * Centres the bounds and takes the largest zoom, up to 21, at which they fit into width by
     * height pixels.
     */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        LatLng center = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        double degreesPerPixel = Math.max((bounds.northeast.longitude - bounds.southwest.longitude) / width,
                (bounds.northeast.latitude - bounds.southwest.latitude) / (height * Math.cos(Math.toRadians(center.latitude))));
        float zoom = (float) Math.min(MAX_ZOOM, Math.log(360 / (256 * degreesPerPixel)) / Math.log(2));
        return new MapStatusUpdate(new MapStatus(center, zoom));
    }
}
