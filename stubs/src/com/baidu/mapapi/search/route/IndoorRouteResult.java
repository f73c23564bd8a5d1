package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK's route search (a route service that can't be had here): the
 * result of an indoor search, which the stand-in never makes.
 */
public class IndoorRouteResult {

    private IndoorRouteResult() {
    }
}
