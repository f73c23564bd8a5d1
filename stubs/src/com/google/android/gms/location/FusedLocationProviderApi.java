package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services location (a location service that can't be had here): fixes
 * come from Android's LocationManager.
 */
public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * The last GPS fix, else the last network fix, else null, from the application's LocationManager
     * (the phone's one, as the Baidu location stand-in reads it).
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = (LocationManager) client.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
