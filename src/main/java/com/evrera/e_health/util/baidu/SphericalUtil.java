/*
 * Copies the coordinates of a Baidu LatLng into Google's LatLng, runs the matching method of the
 * Google-based SphericalUtil, and copies a point result back; the numbers are taken as they are,
 * with no change of coordinate system.
 */
package com.evrera.e_health.util.baidu;

import com.baidu.mapapi.model.LatLng;

/**
 * {@link com.evrera.e_health.util.SphericalUtil} for Baidu's LatLng.
 */
public class SphericalUtil {

    public static double computeHeading(LatLng from, LatLng to) {
        return com.evrera.e_health.util.SphericalUtil.computeHeading(google(from), google(to));
    }

    public static LatLng computeOffsetOrigin(LatLng to, double distance, double heading) {
        com.google.android.gms.maps.model.LatLng from = com.evrera.e_health.util.SphericalUtil.computeOffsetOrigin(google(to), distance, heading);
        // When the Google version finds no origin it returns null, and that passes through here as
        // null.
        return from == null ? null : new LatLng(from.latitude, from.longitude);
    }

    private static com.google.android.gms.maps.model.LatLng google(LatLng latLng) {
        return new com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude);
    }
}
