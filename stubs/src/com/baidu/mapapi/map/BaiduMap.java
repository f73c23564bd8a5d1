package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): keeps the overlays, map
 * status and map type it is given and draws nothing. A tap on its TextureMapView reaches the
 * OnMapClickListener with the point under the finger, by a linear projection around the current
 * target: at zoom z one pixel spans 360 / (256 * 2^z) degrees of longitude, and that times the
 * cosine of the target's latitude in latitude.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    final List<Overlay> mOverlays = new ArrayList<>();
    /**
     * Beijing at zoom 12 until a status is set, as the SDK starts.
     */
    private MapStatus mMapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private int mMapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mOnMapClickListener;

    BaiduMap() {
    }

    /**
     * The stand-in draws no location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * There is nothing to load, so the callback comes on the next turn of the main looper.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mMapStatus = update.mMapStatus;
    }

    /**
     * Nothing is drawn, so the animation ends at once.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        mOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        mOverlays.clear();
    }

    /**
     * A tap dx, dy pixels right of and below the view's centre.
     */
    void onTap(float dx, float dy) {
        if (mOnMapClickListener != null) {
            LatLng target = mMapStatus.target;
            double degreesPerPixel = MapStatus.degreesPerPixel(mMapStatus.zoom);
            mOnMapClickListener.onMapClick(new LatLng(
                    target.latitude - dy * degreesPerPixel * Math.cos(Math.toRadians(target.latitude)),
                    target.longitude + dx * degreesPerPixel));
        }
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /**
     * The stand-in map has no points of interest, so onMapPoiClick is never called.
     */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }
}
