package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK's route search (a route service that can't be had here): the
 * result of a mass transit search, which the stand-in never makes.
 */
public class MassTransitRouteResult {

    private MassTransitRouteResult() {
    }
}
