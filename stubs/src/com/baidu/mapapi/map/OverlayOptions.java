package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): what BaiduMap.addOverlay
 * makes an overlay from.
 */
public abstract class OverlayOptions {

    abstract Overlay newOverlay(BaiduMap map);
}
