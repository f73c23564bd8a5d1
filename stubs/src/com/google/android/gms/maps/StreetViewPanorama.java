package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

/**
 * Stand-in for Google Play services maps (a street-view renderer that can't be had here): keeps
 * the position and camera it is given and draws nothing. With no imagery there is nothing to
 * navigate or pan.
 */
public class StreetViewPanorama {
    private LatLng mPosition;
    private StreetViewPanoramaCamera mCamera = new StreetViewPanoramaCamera(0, 0, 0);

    StreetViewPanorama() {
    }

    public void setUserNavigationEnabled(boolean enabled) {
    }

    public void setPanningGesturesEnabled(boolean enabled) {
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return mCamera;
    }

    /**
     * Nothing is drawn, so the animation ends at once.
     */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        mCamera = camera;
    }
}
