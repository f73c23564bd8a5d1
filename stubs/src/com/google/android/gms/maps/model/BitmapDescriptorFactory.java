package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (a map renderer that can't be had here): marker icons,
 * which the stand-in does not draw.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
