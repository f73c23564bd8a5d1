/*
 * Lets the user tap a start point and then an end point on a Baidu map, plans a walking route
 * between them and draws it. The route search callback fills the shared way point list, draws the
 * line, sums its length and opens a confirm dialog. The same callback then zooms the map to fit
 * the route. Confirming places a running marker at the first way point and passes the points and
 * total distance to the CallBack. Cancelling, or a failed plan, runs clearMap so the next taps
 * start over. Taps are ignored, with a toast, until the map reports it has loaded.
 */
package com.evrera.e_health.fragment.baiduMap;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends BaseFragment{
    /**
     * Zoom level used by setMapStatus when centring on a position.
     */
    private static final int DEFAULT_ZOOM_LEVEL = 17;

    private TextureMapView mTextureMapView;
    private BaiduMap mBaiduMap;
    /**
     * Set by the map loaded callback; taps before that only show a toast.
     */
    private boolean mMapInited = false;

    private Marker mStartMarker = null;
    /**
     * The locked markers decide what a tap does: it places the start while no start is locked and
     * the end while no end is locked. Once both are set, further taps do nothing until clearMap
     * nulls them again.
     */
    private Marker mLockedStartMarker = null;
    private Marker mEndMarker = null;
    private Marker mLockedEndMarker = null;
    /**
     * Created only when the plan dialog is confirmed; setPosition moves it, so it needs that
     * confirm to have happened first.
     */
    private Marker mRunningMarker = null;

    /**
     * Icons built on first use and cached; clearMap recycles and nulls the start and end ones, so
     * the next marker builds them again.
     */
    private BitmapDescriptor mStartMarkerBitmapDescriptor = null;
    private BitmapDescriptor mEndMarkerBitmapDescriptor = null;
    private BitmapDescriptor mRunningMarkerBitmapDescriptor = null;

    private Polyline mRouteLine;

    // 回调
    private CallBack callBack;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_map;
    }

    @Override
    public void initDate() {

    }

    @Override
    public void findView(View rootView) {
        mTextureMapView = (TextureMapView) rootView.findViewById(R.id.mTextureMapView);
        // Every other map call here goes through this map, so findView must run before initView
        // and the public setters.
        mBaiduMap = mTextureMapView.getMap();
    }

    @Override
    public void setOnClick() {

    }

    @Override
    public void initView() {
        mTextureMapView.showScaleControl(false);
        mTextureMapView.showZoomControls(false);
        mTextureMapView.setLogoPosition(LogoPosition.logoPostionleftTop);
        mBaiduMap.setMyLocationEnabled(true);
        // Marks the map as ready for taps once it has finished loading.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mMapInited = true;
            }
        });
        mBaiduMap.setOnMapClickListener(mMapClickListener);
    }

    /**
     * The map view follows the fragment's life, as the map SDK asks, and is released with its
     * view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The map view is resumed after the fragment and paused before it, keeping the map's life
        // inside the fragment's.
        mTextureMapView.onResume();
    }

    @Override
    public void onPause() {
        mTextureMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mTextureMapView.onDestroy();
        super.onDestroyView();
    }

    public void setMapType(int type) {
        if(mBaiduMap != null) {
            mBaiduMap.setMapType(type);
        }
    }

    public void setMapStatus(LatLng position) {
        if(mBaiduMap != null) {
            // Centres the map on the position at the default zoom in one step, without animation.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(position, DEFAULT_ZOOM_LEVEL));
        }
    }

    public void setPosition(LatLng position) {
        if(position != null) {
            mRunningMarker.setPosition(position);
        }
    }

    private BaiduMap.OnMapClickListener mMapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // The branches are checked in order, so a tap first needs a loaded map, then fills the
            // start, then the end.
            if(!mMapInited) {
                Toast.makeText(getContext(), "地图加载中...请稍后", Toast.LENGTH_LONG).show();
            } else if(mLockedStartMarker == null) {
                makeStartMarker(latLng);
            } else if(mLockedEndMarker == null){
                makeEndMarker(latLng);
            }
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            return false;
        }
    };

    private void makeStartMarker(LatLng latLng) {
        if(mStartMarkerBitmapDescriptor == null) {
            // The marker layout is inflated without a parent only so it can be turned into a
            // bitmap icon.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_map_start_marker, null);
            mStartMarkerBitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        }

        if(mStartMarker != null) {
            mStartMarker.remove();
        }
        mStartMarker = null;

        // The anchor puts the point near the icon's bottom right edge on the tapped location.
        MarkerOptions option = new MarkerOptions().position(latLng).icon(mStartMarkerBitmapDescriptor).anchor(.9f, 1f).draggable(false);
        mStartMarker = (Marker) mBaiduMap.addOverlay(option);
        mLockedStartMarker = mStartMarker;
    }

    private void makeEndMarker(LatLng latLng) {
        if(mEndMarkerBitmapDescriptor == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_map_end_marker, null);
            mEndMarkerBitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        }

        if(mEndMarker != null) {
            mEndMarker.remove();
        }

        MarkerOptions option = new MarkerOptions().position(latLng).icon(mEndMarkerBitmapDescriptor).anchor(.9f, 1f).draggable(false);
        mEndMarker = (Marker) mBaiduMap.addOverlay(option);
        mLockedEndMarker = mEndMarker;
        // Planning starts as soon as the end point is placed, using the two locked markers.
        planRoute(mLockedStartMarker, mLockedEndMarker);
    }

    private void makeRunningMarker(LatLng latLng) {
        if(mRunningMarkerBitmapDescriptor == null) {
            mRunningMarkerBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.dituzuobiao);
        }

        if(mRunningMarker != null) {
            mRunningMarker.remove();
        }
        mRunningMarker = null;

        // The anchor puts the icon's left edge, near its bottom, on the position.
        MarkerOptions option = new MarkerOptions().position(latLng).icon(mRunningMarkerBitmapDescriptor).anchor(0, 0.9f).draggable(false);
        mRunningMarker = (Marker) mBaiduMap.addOverlay(option);

    }

    private void planRoute(Marker startPosition, Marker endPosition) {
        // 起点终点
        WalkingRoutePlanOption option = new WalkingRoutePlanOption();
        // The walk is planned between the two marker positions as they are now.
        option.from(PlanNode.withLocation(startPosition.getPosition()));
        option.to(PlanNode.withLocation(endPosition.getPosition()));
        // 规划线路
        final RoutePlanSearch search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                // Each plan has its own search, which answers once; it is released here.
                search.destroy();
                // Old way points and the old route line go first, so a new result never adds to a
                // previous route.
                mRouteWayPoints.clear();
                if(mRouteLine != null) {
                    mRouteLine.remove();
                    mRouteLine = null;
                }
                // A missing or empty result clears the whole map, markers included, so the user
                // has to pick both points again.
                if(walkingRouteResult == null || walkingRouteResult.getRouteLines() == null || walkingRouteResult.getRouteLines().size() <= 0) {
                    clearMap();
                    Toast.makeText(getContext(), "规划路径失败", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Only the first suggested line is used; its steps' way points are joined in
                    // order into one list.
                    WalkingRouteLine line = walkingRouteResult.getRouteLines().get(0);

                    for(WalkingRouteLine.WalkingStep step : line.getAllStep()) {
                        mRouteWayPoints.addAll(step.getWayPoints());
                    }
                    // Drawing comes first, then calRouteDistance, which also opens the confirm
                    // dialog, then the zoom to fit the route.
                    drawRoute(mRouteWayPoints);
                    calRouteDistance(mRouteWayPoints);
                    scaleMap();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mRouteWayPoints != null && mRouteWayPoints.size() > 0) {

                            }
                        }
                    }, 3000);


                }
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        });
        search.walkingSearch(option);
    }

    /**
     * The message is the distance text from calRouteDistance. Confirming needs at least one way
     * point, which holds when it is reached from a successful plan.
     */
    public void showPlanRouteResultDialog(String distance) {
        new AlertDialog.Builder(getContext())
                .setTitle("规划路线")
                .setMessage(distance)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The running marker starts at the first way point, and the callback then
                        // gets the full route and its distance in metres.
                        makeRunningMarker(mRouteWayPoints.get(0));
                        if(callBack != null) {
                            callBack.onPlanStart(mRouteWayPoints, mRouteDistance);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling drops the route and both points, so planning starts again
                        // from a fresh start tap.
                        clearMap();
                    }
                })
                .show();
    }

    /**
     * Shared route state: filled by the search callback and read by the dialog, the zoom and the
     * callback; it is emptied by each new result and by clearMap.
     */
    private List<LatLng> mRouteWayPoints = new ArrayList<LatLng>();
    private double mRouteDistance = 0;

    /**
     * Adds up the straight distances in metres between each pair of neighbouring points; a pair
     * for which DistanceUtil returns -1 is skipped. For example, legs of 120 and 80 give 200,
     * shown as "0.20km"; fewer than two points give 0. It then opens the confirm dialog.
     */
    private void calRouteDistance(List<LatLng> wayPoints) {
        double distance = 0;
        if(wayPoints != null && wayPoints.size() >= 2) {
            for (int i = 0; i < wayPoints.size() - 1; i++) {
                LatLng first = wayPoints.get(i);
                LatLng second = wayPoints.get(i+1);
                double len = DistanceUtil.getDistance(first, second);
                if(len != -1) {
                    distance += len;
                }
            }
        }
        mRouteDistance = distance;
        String str = String.format("%.2f", mRouteDistance / 1000) + "km";
        showPlanRouteResultDialog(str);
    }

    private void drawRoute(List<LatLng> wayPoints) {
        // 添加路径点
        PolylineOptions options = new PolylineOptions().color(0xFF0000FF).width(10).points(wayPoints);
        mRouteLine = (Polyline) mBaiduMap.addOverlay(options);
    }

    private void scaleMap() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(LatLng point : mRouteWayPoints) {
            builder.include(point);
        }
        // Zooms and moves so that all way points fit in a 600 by 400 area, animated.
        MapStatusUpdate statusUpdate =  MapStatusUpdateFactory.newLatLngBounds(builder.build(), 600, 400);
        mBaiduMap.animateMapStatus(statusUpdate);
    }

    /**
     * Nulls all four start and end marker references so the next tap places a new start. It
     * removes every overlay from the map and releases the cached start and end icons.
     */
    public void clearMap() {
        mStartMarker = null;
        mEndMarker = null;
        mLockedEndMarker = null;
        mLockedStartMarker = null;
        mBaiduMap.clear();
        mRouteWayPoints.clear();
        if(mRouteLine != null) {
            mRouteLine.remove();
            mRouteLine = null;
        }
        if(mStartMarkerBitmapDescriptor != null) {
            mStartMarkerBitmapDescriptor.recycle();
        }
        mStartMarkerBitmapDescriptor = null;

        if(mEndMarkerBitmapDescriptor != null) {
            mEndMarkerBitmapDescriptor.recycle();
        }
        mEndMarkerBitmapDescriptor = null;
    }


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Told when the user confirms a planned route, with its way points and total length in metres.
     */
    public interface CallBack {
        public void onPlanStart(List<LatLng> routePoints, double totalDistance);
    }
}
