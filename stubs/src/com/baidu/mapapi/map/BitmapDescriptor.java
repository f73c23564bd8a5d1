package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): a marker icon. The
 * stand-in draws no markers, so it holds no bitmap.
 */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }

    public void recycle() {
    }
}
