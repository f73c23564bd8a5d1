package com.evrera.e_health.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

/**
 * Distances and headings on a sphere of the earth's mean radius. Distances are in metres,
 * headings in degrees clockwise from north.
 */
public class SphericalUtil {
    static final double EARTH_RADIUS = 6371009;

    /**
     * The heading of the great circle from one point to the other, in [-180, 180).
     */
    public static double computeHeading(LatLng from, LatLng to) {
        return heading(from.latitude, from.longitude, to.latitude, to.longitude);
    }

    /**
     * The point from which going {@code distance} metres with the initial {@code heading} reaches
     * {@code to}, or null if there is none.
     */
    public static LatLng computeOffsetOrigin(LatLng to, double distance, double heading) {
        double[] from = offsetOrigin(to.latitude, to.longitude, distance, heading);
        return from == null ? null : new LatLng(from[0], from[1]);
    }

    public static double computeDistanceBetween(LatLng from, LatLng to) {
        return distance(from.latitude, from.longitude, to.latitude, to.longitude);
    }

    /**
     * The length of the path through the points.
     */
    public static double computeLength(List<LatLng> path) {
        double length = 0;
        for (int i = 1; i < path.size(); i++) {
            length += computeDistanceBetween(path.get(i - 1), path.get(i));
        }
        return length;
    }

    static double heading(double lat1, double lng1, double lat2, double lng2) {
        double fromLat = toRadians(lat1);
        double toLat = toRadians(lat2);
        double dLng = toRadians(lng2 - lng1);
        double h = toDegrees(atan2(sin(dLng) * cos(toLat),
                cos(fromLat) * sin(toLat) - sin(fromLat) * cos(toLat) * cos(dLng)));
        return h >= 180 ? h - 360 : (h < -180 ? h + 360 : h);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double fromLat = toRadians(lat1);
        double toLat = toRadians(lat2);
        double sinHalfLat = sin((toLat - fromLat) / 2);
        double sinHalfLng = sin(toRadians(lng2 - lng1) / 2);
        double h = sinHalfLat * sinHalfLat + cos(fromLat) * cos(toLat) * sinHalfLng * sinHalfLng;
        return 2 * asin(Math.min(1, sqrt(h))) * EARTH_RADIUS;
    }

    /**
     * Solves sin(toLat) = sin(fromLat)cos(d) + cos(fromLat)sin(d)cos(heading) for fromLat, then
     * takes the longitude back along the same great circle. Returns {lat, lng} or null.
     */
    static double[] offsetOrigin(double lat, double lng, double distance, double heading) {
        double d = distance / EARTH_RADIUS;
        double h = toRadians(heading);
        double toLat = toRadians(lat);
        double a = cos(d);
        double b = sin(d) * cos(h);
        double r = sqrt(a * a + b * b);
        double c = sin(toLat);
        if (Math.abs(c) > r) {
            return null;
        }
        double alpha = atan2(b, a);
        double fromLat = asin(c / r) - alpha;
        if (fromLat < -Math.PI / 2 || fromLat > Math.PI / 2) {
            fromLat = Math.PI - asin(c / r) - alpha;
            if (fromLat < -Math.PI / 2 || fromLat > Math.PI / 2) {
                return null;
            }
        }
        double dLng = atan2(sin(h) * sin(d) * cos(fromLat), cos(d) - sin(fromLat) * c);
        double fromLng = lng - toDegrees(dLng);
        fromLng = ((fromLng + 180) % 360 + 360) % 360 - 180;
        return new double[]{toDegrees(fromLat), fromLng};
    }
}
