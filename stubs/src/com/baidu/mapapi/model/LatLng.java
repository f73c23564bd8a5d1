package com.baidu.mapapi.model;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): a point in degrees. The
 * stand-ins of the map and of the location client use the same coordinates, so no conversion
 * between coordinate systems takes place.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
