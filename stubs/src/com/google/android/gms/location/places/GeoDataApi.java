package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services places (a place service that can't be had here): predictions
 * are the addresses Android's Geocoder finds for the text, named by their feature name (else their
 * first address line). A place id carries the place itself, as "latitude,longitude,name", so a
 * lookup by id needs no service. The bounds and the filter are not applied.
 */
public class GeoDataApi {
    private static final int MAX_RESULTS = 5;

    GeoDataApi() {
    }

    /**
     * From Android 13 on the Geocoder answers through a listener; before that it blocks.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                   LatLngBounds bounds, AutocompleteFilter filter) {
        final PendingResult<AutocompletePredictionBuffer> result = new PendingResult<>();
        Geocoder geocoder = new Geocoder(client.getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    result.setResult(predictions(addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    result.setResult(new AutocompletePredictionBuffer(Status.RESULT_INTERNAL_ERROR,
                            Collections.<AutocompletePrediction>emptyList()));
                }
            });
        } else {
            try {
                result.setResult(predictions(geocoder.getFromLocationName(query, MAX_RESULTS)));
            } catch (IOException e) {
                result.setResult(new AutocompletePredictionBuffer(Status.RESULT_INTERNAL_ERROR,
                        Collections.<AutocompletePrediction>emptyList()));
            }
        }
        return result;
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> places = new ArrayList<>();
        for (String placeId : placeIds) {
            places.add(new Place(placeId));
        }
        PendingResult<PlaceBuffer> result = new PendingResult<>();
        result.setResult(new PlaceBuffer(Status.RESULT_SUCCESS, places));
        return result;
    }

    private static AutocompletePredictionBuffer predictions(List<Address> addresses) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Address address : addresses) {
            String name = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
            predictions.add(new AutocompletePrediction(address.getLatitude() + "," + address.getLongitude() + "," + name, name));
        }
        return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
    }
}
