package com.baidu.mapapi.search.route;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's route search (a route service that can't be had here): the
 * routes a walking search found.
 */
public class WalkingRouteResult {
    private final List<WalkingRouteLine> mRouteLines;

    WalkingRouteResult(List<WalkingRouteLine> routeLines) {
        mRouteLines = routeLines;
    }

    public List<WalkingRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
