package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's route search (a route service that can't be had here): one
 * walking route, as steps with their way points.
 */
public class WalkingRouteLine {
    private final List<WalkingStep> mSteps;

    WalkingRouteLine(List<WalkingStep> steps) {
        mSteps = steps;
    }

    public List<WalkingStep> getAllStep() {
        return mSteps;
    }

    public static class WalkingStep {
        private final List<LatLng> mWayPoints;

        WalkingStep(List<LatLng> wayPoints) {
            mWayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return mWayPoints;
        }
    }
}
