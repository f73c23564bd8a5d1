package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (a map renderer that can't be had here): the point at the
 * map view's centre and the zoom level.
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
