package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's route search (a route service that can't be had here): a
 * walking search answers with a way along a street grid, as two steps: east or west along the
 * start's latitude to the end's longitude, then north or south to the end. Each step's way points
 * split it into equal parts; the second step starts where the first ends.
 */
public class RoutePlanSearch {
    private static final int WAY_PARTS = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener mListener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    /**
     * The result reaches the listener on a later turn of the main looper.
     */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        LatLng from = option.mFrom.getLocation();
        LatLng to = option.mTo.getLocation();
        LatLng corner = new LatLng(from.latitude, to.longitude);
        final WalkingRouteResult result = new WalkingRouteResult(Collections.singletonList(
                new WalkingRouteLine(Arrays.asList(step(from, corner), step(corner, to)))));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    /**
     * The stand-in holds no native search to release, so this does nothing.
     */
    public void destroy() {
    }

    private static WalkingRouteLine.WalkingStep step(LatLng from, LatLng to) {
        List<LatLng> wayPoints = new ArrayList<>();
        for (int i = 0; i <= WAY_PARTS; i++) {
            double f = (double) i / WAY_PARTS;
            wayPoints.add(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f));
        }
        return new WalkingRouteLine.WalkingStep(wayPoints);
    }
}
