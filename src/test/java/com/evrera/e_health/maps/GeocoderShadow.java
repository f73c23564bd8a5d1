package com.evrera.e_health.maps;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test-side fake of the phone's geocoder (the Google place search hands on to it): it knows one
 * place, {@link #NAME}, and finds it for any text that the name contains.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
    static final String NAME = "Olympic Park";
    static final double LATITUDE = 40.0;
    static final double LONGITUDE = 116.39;

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        if (NAME.toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) {
            Address address = new Address(Locale.US);
            address.setFeatureName(NAME);
            address.setLatitude(LATITUDE);
            address.setLongitude(LONGITUDE);
            found.add(address);
        }
        listener.onGeocode(found);
    }
}
