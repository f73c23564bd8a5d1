package com.baidu.lbsapi.panoramaview;

import android.content.Context;

import com.baidu.lbsapi.model.BaiduPanoData;

/**
 * Stand-in for the Baidu panorama SDK (a street-view service that can't be had here): every point
 * counts as having a street panorama, so a PanoramaView is shown and given the position.
 */
public class PanoramaRequest {
    private static final PanoramaRequest INSTANCE = new PanoramaRequest();

    private PanoramaRequest() {
    }

    public static PanoramaRequest getInstance(Context context) {
        return INSTANCE;
    }

    public BaiduPanoData getPanoramaInfoByLatLon(double longitude, double latitude) {
        return new BaiduPanoData();
    }
}
