package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): great-circle distances
 * by the haversine formula on a sphere of the earth's mean radius.
 */
public class DistanceUtil {
    private static final double EARTH_RADIUS = 6371009;

    /**
     * The distance in metres between the two points, or -1 when either is missing.
     */
    public static double getDistance(LatLng p1, LatLng p2) {
        if (p1 == null || p2 == null) {
            return -1;
        }
        double lat1 = Math.toRadians(p1.latitude);
        double lat2 = Math.toRadians(p2.latitude);
        double sinHalfLat = Math.sin((lat2 - lat1) / 2);
        double sinHalfLng = Math.sin(Math.toRadians(p2.longitude - p1.longitude) / 2);
        double h = sinHalfLat * sinHalfLat + Math.cos(lat1) * Math.cos(lat2) * sinHalfLng * sinHalfLng;
        return 2 * Math.asin(Math.min(1, Math.sqrt(h))) * EARTH_RADIUS;
    }
}
