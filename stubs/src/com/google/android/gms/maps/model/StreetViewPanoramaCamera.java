package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (a street-view renderer that can't be had here): the
 * panorama's zoom, tilt and bearing.
 */
public class StreetViewPanoramaCamera {
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static class Builder {
        private float mZoom;
        private float mTilt;
        private float mBearing;

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            mTilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            mBearing = bearing;
            return this;
        }

        public StreetViewPanoramaCamera build() {
            return new StreetViewPanoramaCamera(mZoom, mTilt, mBearing);
        }
    }
}
