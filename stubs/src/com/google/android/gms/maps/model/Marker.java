package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (a map renderer that can't be had here): a marker that
 * keeps its position. The stand-in draws no markers, so the icon is not kept.
 */
public class Marker {
    private LatLng mPosition;

    public Marker(LatLng position) {
        mPosition = position;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
