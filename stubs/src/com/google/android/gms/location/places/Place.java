package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services places (a place service that can't be had here): a place, read
 * back from its id "latitude,longitude,name".
 */
public class Place {
    private final LatLng mLatLng;
    private final String mName;

    Place(String placeId) {
        String[] parts = placeId.split(",", 3);
        mLatLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        mName = parts[2];
    }

    public CharSequence getName() {
        return mName;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
