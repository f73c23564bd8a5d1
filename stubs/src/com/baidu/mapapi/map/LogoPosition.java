package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): where the logo would
 * go; the stand-in draws none.
 */
public enum LogoPosition {
    logoPostionleftTop
}
