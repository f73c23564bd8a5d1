package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): a point of interest on
 * the map. The stand-in map has none, so none is ever made.
 */
public class MapPoi {

    private MapPoi() {
    }
}
