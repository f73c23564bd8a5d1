package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (a map renderer that can't be had here): a marker's
 * position.
 */
public class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
