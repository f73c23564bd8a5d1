package com.baidu.lbsapi.model;

/**
 * Stand-in for the Baidu panorama SDK (a street-view service that can't be had here): what the
 * service knows of a point.
 */
public class BaiduPanoData {

    public boolean hasStreetPano() {
        return true;
    }
}
