package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * Stand-in for Google Play services places (a place service that can't be had here): the result of
 * a lookup by id. It holds plain objects, so release frees nothing.
 */
public class PlaceBuffer {
    private final Status mStatus;
    private final List<Place> mPlaces;

    PlaceBuffer(Status status, List<Place> places) {
        mStatus = status;
        mPlaces = places;
    }

    public Status getStatus() {
        return mStatus;
    }

    public int getCount() {
        return mPlaces.size();
    }

    public Place get(int index) {
        return mPlaces.get(index);
    }

    public void release() {
    }
}
