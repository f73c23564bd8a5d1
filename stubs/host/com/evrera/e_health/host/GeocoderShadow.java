/*
 * Stand-in for the phone's geocoder (the Google place search hands on to it): Robolectric shadow of
 * Geocoder holding a few named places in several cities; a search returns each place whose name
 * contains the text, ignoring case, up to the number asked for. Registered in
 * robolectric.properties, so the start and every test have it.
 */
package com.evrera.e_health.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderShadow {
    private static final Object[][] PLACES = {
            {"Beijing Olympic Park", 40.0, 116.39},
            {"Tiananmen Square", 39.9055, 116.3976},
            {"The Bund", 31.2400, 121.4900},
            {"Queen Elizabeth Olympic Park", 51.5430, -0.0160},
            {"Hyde Park", 51.5073, -0.1657},
            {"Sydney Olympic Park", -33.8470, 151.0630},
            {"Central Park", 40.7829, -73.9654},
    };

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            if (found.size() < maxResults
                    && ((String) place[0]).toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) {
                Address address = new Address(Locale.US);
                address.setFeatureName((String) place[0]);
                address.setLatitude((Double) place[1]);
                address.setLongitude((Double) place[2]);
                found.add(address);
            }
        }
        listener.onGeocode(found);
    }
}
