package com.evrera.e_health.api;

import com.evrera.e_health.entity.google.Route;
import com.evrera.e_health.entity.google.SnappedWayPoints;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The map web API: directions relative to Constant.UrlPath.GOOGLE_MAP_API_URL, snap to roads
 * relative to GOOGLE_ROADS_API_URL.
 */
public interface GoogleWebApi {

    interface MapApi {
        /**
         * origin and destination are "lat,lng".
         */
        @GET("directions/json")
        Call<Route> getRoute(@Query("origin") String origin, @Query("destination") String destination, @Query("key") String key);
    }

    interface RoadsApi {
        /**
         * path is "lat,lng|lat,lng|..."; interpolate "true" adds points between them.
         */
        @GET("snapToRoads")
        Call<SnappedWayPoints> snapRoute(@Query("path") String path, @Query("interpolate") String interpolate, @Query("key") String key);
    }
}
