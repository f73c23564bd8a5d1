package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (a location service that can't be had here): fixes come from
 * Android's LocationManager. As the SDK does with no scan span set, each start or requestLocation
 * locates once: the first fix from the network provider, or from GPS when the option opens it,
 * reaches the listeners on the main looper as a BDLocation, unless the client is stopped first.
 */
public class LocationClient {
    private final LocationManager mLocationManager;
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted = false;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocationManager.removeUpdates(this);
            BDLocation bdLocation = new BDLocation(location, LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
            for (BDLocationListener listener : mListeners) {
                listener.onReceiveLocation(bdLocation);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
        requestLocation();
    }

    /**
     * Ends the client's work: a fix still awaited no longer reaches the listeners.
     */
    public void stop() {
        mStarted = false;
        mLocationManager.removeUpdates(mLocationListener);
    }

    public void requestLocation() {
        if (mOption.mOpenGps) {
            requestFix(LocationManager.GPS_PROVIDER);
        }
        requestFix(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A device may lack a provider; asking one it lacks would throw.
     */
    private void requestFix(String provider) {
        if (mLocationManager.getAllProviders().contains(provider)) {
            mLocationManager.requestLocationUpdates(provider, 1000, 0, mLocationListener, Looper.getMainLooper());
        }
    }
}
