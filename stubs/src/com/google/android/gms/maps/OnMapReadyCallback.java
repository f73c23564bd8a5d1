package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services maps (a map renderer that can't be had here): receives the map
 * of a MapFragment.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
