package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services maps (a street-view renderer that can't be had here): receives
 * the panorama of a StreetViewPanoramaFragment.
 */
public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
