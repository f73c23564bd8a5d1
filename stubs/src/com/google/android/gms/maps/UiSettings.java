package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services maps (a map renderer that can't be had here): the map's
 * controls, which the stand-in does not draw.
 */
public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
