package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (a map renderer that can't be had here): a marker icon.
 * The stand-in draws no markers, so it holds no bitmap.
 */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
