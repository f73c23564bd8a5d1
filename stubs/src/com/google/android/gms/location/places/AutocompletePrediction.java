package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

/**
 * Stand-in for Google Play services places (a place service that can't be had here): a place found
 * by a search, with its name and id. The text carries no styles.
 */
public class AutocompletePrediction {
    private final String mPlaceId;
    private final String mPrimaryText;

    AutocompletePrediction(String placeId, String primaryText) {
        mPlaceId = placeId;
        mPrimaryText = primaryText;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return mPrimaryText;
    }

    public String getPlaceId() {
        return mPlaceId;
    }
}
