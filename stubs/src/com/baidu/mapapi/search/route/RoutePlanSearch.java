package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's route search (a route service that can't be had here): a
 * walking search answers with the straight way from the start to the end, as one step whose way
 * points split it into equal parts.
 */
public class RoutePlanSearch {
    private static final int WAY_PARTS = 4;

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
        List<LatLng> wayPoints = new ArrayList<>();
        for (int i = 0; i <= WAY_PARTS; i++) {
            double f = (double) i / WAY_PARTS;
            wayPoints.add(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f));
        }
        final WalkingRouteResult result = new WalkingRouteResult(Collections.singletonList(
                new WalkingRouteLine(Collections.singletonList(new WalkingRouteLine.WalkingStep(wayPoints)))));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }
}
