package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services maps (a map renderer that can't be had here): a line that keeps
 * a copy of its points.
 */
public class Polyline {
    private final List<LatLng> mPoints;

    public Polyline(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
