package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services maps (a map renderer that can't be had here): keeps the
 * markers, lines, camera and map type it is given and draws nothing. A long press on its
 * MapFragment's view reaches the OnMapLongClickListener with the point under the finger, by a
 * linear projection around the camera's target: at zoom z one pixel spans 360 / (256 * 2^z)
 * degrees of longitude, and that times the cosine of the target's latitude in latitude.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private int mMapType = MAP_TYPE_NORMAL;
    private OnMapLongClickListener mOnMapLongClickListener;

    GoogleMap() {
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mOnMapLongClickListener = listener;
    }

    /**
     * The stand-in draws no location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.apply(mCameraPosition);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.getPoints());
        mPolylines.add(polyline);
        return polyline;
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    /**
     * A long press dx, dy pixels right of and below the view's centre.
     */
    void onLongPress(float dx, float dy) {
        if (mOnMapLongClickListener != null) {
            LatLng target = mCameraPosition.target;
            double degreesPerPixel = 360 / (256 * Math.pow(2, mCameraPosition.zoom));
            mOnMapLongClickListener.onMapLongClick(new LatLng(
                    target.latitude - dy * degreesPerPixel * Math.cos(Math.toRadians(target.latitude)),
                    target.longitude + dx * degreesPerPixel));
        }
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }
}
