/*
 * Runs a bike session on a Baidu map. The user plans a route in MapFragment, which records the
 * waypoints and target distance and starts the session through BluetoothController, and the start,
 * pause and stop buttons on a swipeable page control the same session. Each sport-info event
 * refreshes the readouts and moves the map marker and street panorama to the point reached along
 * the route by the ridden distance. Reaching the target, the stop button or an auto-finish event
 * ends the session once, sends the data to SportResultActivity and closes this screen. Location
 * permission is checked on every resume, and Baidu location fixes recentre the map and panorama.
 */
package com.evrera.e_health.activity.modular;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.houwei.view.CirclePageIndicator;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SportResultActivity;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.fragment.BikeMapButtonsFragment;
import com.evrera.e_health.fragment.BikeMapSportInformationFragment;
import com.evrera.e_health.fragment.baiduMap.MapFragment;
import com.evrera.e_health.fragment.baiduMap.PanoramaFragment;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.baidu.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图运动
 */
public class BikeBaiduMapActivity extends BaseActivity {

    /**
     * Extra key written by actionStart and read back in onCreate.
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    private static final int DEFAULT_ZOOM_LEVEL = 17;
    private ImageButton mMapTypeBaseButton;
    private ImageButton mMapTypeSatelliteButton;
    private ImageButton mMapType3DButton;
    private  ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private FrameLayout mSportInformationLayout;
    private ImageButton mToggleSportInformationLayoutButton;

    private Device mDevice;

    /**
     * Both fragments are created with the activity and share one frame; switching map type only
     * hides one and shows the other.
     */
    private MapFragment mapFragment = new MapFragment();
    private PanoramaFragment panoramaFragment = new PanoramaFragment();

    private FragmentPagerAdapter mFragmentPagerAdapter;
    private List<BaseFragment> mFragmentList = new ArrayList();

    private BikeMapButtonsFragment mBikeMapButtonsFragment;
    private BikeMapSportInformationFragment mBikeMapSportInformationFragment;

    /**
     * Route waypoints and target set by onPlanStart. mHasRoute gates every start, and only
     * startSport sets mIsRunning to true, so mRouteWayPoints is set whenever mIsRunning is true.
     */
    public List<LatLng> mRouteWayPoints;
    public boolean mIsRunning = false;
    public boolean mHasRoute = false;

    /**
     * Latest totals from the device. Each sport-info event replaces them, and they are passed to
     * quickStart and finishSport.
     */
    private SportData mSportData = new SportData();

    /**
     * Planned route length in metres: updatePosition compares it with the ridden kilometres times
     * 1000, and updateView divides it by 1000 for display.
     */
    private double mTargetDistance = 0;
    /**
     * Set on the first start only, so pausing and starting again keeps the session's original
     * start time.
     */
    private long mStartTime = 0;
    /**
     * Last heading and point that updatePosition computed for the rider's place on the route.
     */
    private double mHeading = 0;
    private LatLng mCurrentLatLng = null;

    // 百度地图获取当前位置
    private LocationClient mLocationClient;
    // 定位权限的请求码
    private static final int REQUEST_LOCATION_PERMISSION =100;
    /**
     * Set once the user refuses location; the screen then asks no more, and location starts only
     * if the permission is later granted in the settings.
     */
    private boolean mLocationDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The device stays null if the extra is absent; startSport passes it to the controller and
        // finishSport reads its type.
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }
        setContentView(R.layout.activity_baidu_map);
    }

    @Override
    protected void onResume() {
        // 定位
        super.onResume();
        // Runs on every resume, so location starts once the permission is there; it is asked for
        // until the user refuses it.
        checkLocationPermission();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates so no more fixes are delivered to this finished activity.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }
    
    /**
     * Opens the map session for the given device, which onCreate reads back.
     */
    public static void actionStart(Context context, Device mDevice) {
        Intent intent = new Intent(context, BikeBaiduMapActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, mDevice);
        context.startActivity(intent);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {

        // Both map fragments go into one frame and are hidden, then the plain map is shown. The
        // map is therefore the starting view, matching the base button selected in initialize.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mMapViewFrameLayout, mapFragment)
                .hide(mapFragment)
                .add(R.id.mMapViewFrameLayout, panoramaFragment)
                .hide(panoramaFragment)
                .show(mapFragment) // Default State
                .commit();

        mBikeMapButtonsFragment = new BikeMapButtonsFragment();

        mBikeMapSportInformationFragment = new BikeMapSportInformationFragment();
        // Page order is the button page first, then the sport information page.
        mFragmentList.add(mBikeMapButtonsFragment);
        mFragmentList.add(mBikeMapSportInformationFragment);

        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        };

        mViewPager.setAdapter(mFragmentPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);

        // A limit above the page count keeps both pages attached while swiping, so neither
        // off-screen page is destroyed.
        mViewPager.setOffscreenPageLimit(5);
    }

    @Override
    protected void initEvent() {

        // The button page only reports presses; this activity decides whether the session starts,
        // pauses or stops, and the coordinates passed in are not used.
        mBikeMapButtonsFragment.setCallBack(new BikeMapButtonsFragment.CallBack() {
            @Override
            public void onStart(double startLatitude, double startLongitude, ImageButton mStartButton, ImageButton mStopButton, ImageButton mPauseButton) {
                // The start button turns into pause only when a route exists and the session has
                // started.
                if (startSport()) {
                    mPauseButton.setVisibility(View.VISIBLE);
                    mStartButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPause(double pauseLatitude, double pauseLongitude, ImageButton mStartButton, ImageButton mStopButton, ImageButton mPauseButton) {
                // Pause stops the device but leaves mIsRunning true and mStartTime unchanged, so a
                // later start continues the same session.
                if (mHasRoute) {
                    BluetoothController.getInstance(null).pauseSport();
                    mStartButton.setVisibility(View.VISIBLE);
                    mPauseButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStop(double stopLatitude, double stopLongitude, ImageButton mStartButton, ImageButton mStopButton, ImageButton mPauseButton) {
                // Without a route nothing happens; with one, finishSport still does nothing unless
                // the session is running.
                if (mHasRoute) finishSport(mSportData);
            }
        });

        mToggleSportInformationLayoutButton.setOnClickListener(this);

        mMapTypeBaseButton.setOnClickListener(this);
        mMapTypeSatelliteButton.setOnClickListener(this);
        mMapType3DButton.setOnClickListener(this);

        mapFragment.setCallBack(new MapFragment.CallBack() {
            @Override
            public void onPlanStart(List<LatLng> routeWayPoints, double distance) {
                // A planned route also starts the session at once. The waypoints and distance are
                // stored, the panorama jumps to the first waypoint, so the list must not be empty,
                // and the information panel opens expanded.
                mHasRoute = true;
                mRouteWayPoints = routeWayPoints;
                mTargetDistance = distance;

                panoramaFragment.setPanorama(routeWayPoints.get(0));
                mSportInformationLayout.setVisibility(View.VISIBLE);
                // A rotation of 180 marks the expanded panel and 360 the collapsed one, as the
                // toggle in onClick also uses.
                mToggleSportInformationLayoutButton.setRotation(180);

                if (startSport()) {
                    // The button page is told that the session started so its buttons match.
                    if (mBikeMapButtonsFragment != null) mBikeMapButtonsFragment.setIsStart(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mToggleSportInformationLayoutButton:
                // The information panel can be toggled only while a session runs.
                if (mIsRunning) {
                    if (mSportInformationLayout.isShown()) {
                        mSportInformationLayout.setVisibility(View.GONE);
                        mToggleSportInformationLayoutButton.setRotation(360);
                    }
                    else {
                        mSportInformationLayout.setVisibility(View.VISIBLE);
                        mToggleSportInformationLayoutButton.setRotation(180);
                    }

                }
                break;
            case R.id.mMapTypeBaseButton:
                changeMapButtonState(R.id.mMapTypeBaseButton);
                break;
            case R.id.mMapTypeSatelliteButton:
                changeMapButtonState(R.id.mMapTypeSatelliteButton);
                break;
            case R.id.mMapType3DButton:
                changeMapButtonState(R.id.mMapType3DButton);
                break;
        }
    }

    private void initialize() {
        mMapTypeBaseButton = (ImageButton) findViewById(R.id.mMapTypeBaseButton);
        // The base map button starts selected to match the plain map shown first in initView.
        mMapTypeBaseButton.setSelected(true);
        mMapTypeSatelliteButton = (ImageButton) findViewById(R.id.mMapTypeSatelliteButton);
        mMapType3DButton = (ImageButton) findViewById(R.id.mMapType3DButton);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);
        mSportInformationLayout = (FrameLayout) findViewById(R.id.mSportInformationLayout);
        mToggleSportInformationLayoutButton = (ImageButton) findViewById(R.id.mToggleSportInformationLayoutButton);
    }

    /**
     *检查是否有定位权限
     */
    public  void checkLocationPermission(){
        // Both coarse and fine location must be granted. If either is missing, both are requested
        // together, unless the user has already refused once.
        if(ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
            // 判断权限有没有开启
        {
            if (mLocationDenied) return;
            Toast.makeText(getApplicationContext(),"没有权限,请手动开启定位权限",Toast.LENGTH_SHORT).show();
            // 发出申请
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);

        }
        else {
            initLocation();
        }
    }

    /**
     * 权限回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
       switch (requestCode){
           case REQUEST_LOCATION_PERMISSION:
               // Success is judged from the first result only, which is the coarse location entry
               // of the requested pair.
               if(grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){
                   // 授权成功之后，调用
                   initLocation();
               }else {
                   mLocationDenied = true;
                   Toast.makeText(getApplicationContext(),"获取位置权限失败，请手动开启",Toast.LENGTH_SHORT).show();
               }

       }
    }

    /**
     * 百度地图的初始化
     */
    private void initLocation() {
        // A later call (each resume) replaces the client: the one before it is stopped.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Cache, GPS, offline and network fixes count as valid. Any other type is logged
                // with its code and description and reported as a failure.
                int locType = location.getLocType();
                if (locType == BDLocation.TypeCacheLocation || locType == BDLocation.TypeGpsLocation ||
                        locType == BDLocation.TypeOffLineLocation || locType == BDLocation.TypeNetWorkLocation) {
                    LatLng mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // Each valid fix recentres the map and moves the panorama, even during a
                    // session while updatePosition moves them along the route.
                    mapFragment.setMapStatus(mLatLng);
                    panoramaFragment.setPanorama(mLatLng);
                    Toast.makeText(getApplicationContext(), "定位成功", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("mLocationClient", locType + " " + location.getLocTypeDescription());
                    Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {
                Log.e("mLocationClient", s);
            }
        });

        // The options ask for high-accuracy mode with GPS on and bd09ll coordinates, Baidu's own
        // latitude and longitude, which match the LatLng values the map fragments take.
        LocationClientOption option = new LocationClientOption();

        /*
         * 设置定位模式
         * Battery_Saving
         * 低功耗模式
         * Device_Sensors
         * 仅设备(Gps)模式
         * Hight_Accuracy
         * 高精度模式
         */
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // 设置返回坐标为百度经纬度
        option.setCoorType("bd09ll");
        // 需要返回地址信息
        option.setIsNeedAddress(true);
        // 设置是否使用GPS
        option.setOpenGps(true);
        option.setIgnoreKillProcess(false);
        mLocationClient.setLocOption(option);
        // A freshly created client is not yet started, so start is what begins the updates;
        // requestLocation asks a client that is already running for a new fix.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        } else {
            mLocationClient.requestLocation();
        }
    }

    /**
     * Moves the marker and panorama to the point reached along the planned route, only while
     * running (mRouteWayPoints is set by onPlanStart). The device distance is in km and is turned
     * into metres here.
     */
    public void updatePosition(SportData data) {
        if (!mIsRunning) return;
        double distance = data.getDistance() * 1000;
        double passedPathLength = 0;

        // Example: waypoints A, B and C with segments of 300 m and 500 m, and a device distance of
        // 0.4 km, give distance 400. After A to B the sum is 300, not past 400; after B to C it is
        // 800, so the point lies on B to C.
        for (int i = 0; i < mRouteWayPoints.size() - 1; i ++) {
            LatLng startPoint = mRouteWayPoints.get(i);
            LatLng endPoint = mRouteWayPoints.get(i + 1);

            double currentPathLength = DistanceUtil.getDistance(startPoint, endPoint);
            // A segment length of -1 is skipped and adds nothing to the sum.
            if (currentPathLength == -1) continue;

            passedPathLength += currentPathLength;
            if (passedPathLength > distance) {
                mHeading = SphericalUtil.computeHeading(startPoint, endPoint);
                // The point lies passedPathLength minus distance metres back from the segment end
                // along its heading. In the example, 800 - 400 = 400 m before C on a 500 m
                // segment, which is 100 m past B and 400 m along the route.
                mCurrentLatLng = SphericalUtil.computeOffsetOrigin(endPoint, passedPathLength - distance, mHeading);

                panoramaFragment.setPanorama(mCurrentLatLng);
                mapFragment.setPosition(mCurrentLatLng);

                break;
            }
        }

        // If the ridden distance is beyond the whole route, the loop moves nothing and this ends
        // the session.
        if (mTargetDistance <= distance) {
            finishSport(mSportData);
        }
    }

    public void onEventMainThread(BluetoothEvent bluetoothEvent) {
        switch (bluetoothEvent.action) {
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO:
                // The event's data replaces mSportData first, so finishSport, which may be reached
                // through updatePosition, reports the newest totals.
                mSportData = bluetoothEvent.sportData;
                updateView(bluetoothEvent.sportData);
                updatePosition(bluetoothEvent.sportData);
                break;
            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED:
                // Auto-finish ends only a running session; otherwise it is ignored.
                if (mIsRunning) {
                    finishSport(mSportData);
                }
                break;
            default:
                break;
        }
    }

    public void finishSport(SportData data) {

        // The guard lets the stop button, reaching the target and auto-finish end the session only
        // once: the first call clears mIsRunning, so later calls return.
        if (!mIsRunning) return;

        mIsRunning = false;

        data.setStartTime(mStartTime);
        data.setEndTime(System.currentTimeMillis());
        // Start is the first start time and end is now; the type comes from the device, so mDevice
        // must be set.
        data.setEtype(mDevice.getDeviceType());

        BluetoothController.getInstance(null).stopSport();

        mapFragment.clearMap();
        // The report receives the device and data but no sport target, and then this screen
        // finishes.
        SportResultActivity.actionStart(mContext, mDevice, null, data);

        finish();
    }

    private void updateView(SportData data) {
        if (data == null) {
            return;
        }
        mBikeMapSportInformationFragment.setSportData(null, data);
        // The planned distance is shown in kilometres, converted from metres; the finished
        // distance is shown as the device reports it.
        mBikeMapButtonsFragment.setPlanningDistance(mTargetDistance / 1000);
        mBikeMapButtonsFragment.setFinishedDistance(data.getDistance());

        // The heart-rate animation runs only while a session is running and the device reports a
        // nonzero rate.
        if (!mIsRunning) {
            mBikeMapSportInformationFragment.stopBpmAnim();
        } else {
            if (data.getBmp() == 0) {
                mBikeMapSportInformationFragment.stopBpmAnim();
            } else {
                mBikeMapSportInformationFragment.startBpmAnim();
            }
        }
    }

    private void changeMapButtonState(int buttonId) {
        // All three buttons are cleared first, so exactly one ends up selected.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mMapTypeBaseButton.setSelected(false);
        mMapTypeSatelliteButton.setSelected(false);
        mMapType3DButton.setSelected(false);

        switch (buttonId) {
            case R.id.mMapType3DButton:
                mMapType3DButton.setSelected(true);
                // 3D shows the panorama and hides the map. The other choices show the map and set
                // its type, and an unknown id falls back to the plain map.
                getSupportFragmentManager().beginTransaction().hide(mapFragment).show(panoramaFragment).commit();
                break;
            case R.id.mMapTypeBaseButton:
                mMapTypeBaseButton.setSelected(true);
                fragmentTransaction.hide(panoramaFragment).show(mapFragment).commit();
                // 普通地图
                mapFragment.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                break;
            case R.id.mMapTypeSatelliteButton:
                mMapTypeSatelliteButton.setSelected(true);
                fragmentTransaction.hide(panoramaFragment).show(mapFragment).commit();
                // 卫星地图
                mapFragment.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                break;
            default:
                mMapTypeBaseButton.setSelected(true);
                fragmentTransaction.hide(panoramaFragment).show(mapFragment).commit();
                mapFragment.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    private boolean startSport() {
        if (mHasRoute) {
            // Nothing starts without a planned route. With one, the device is started with the
            // current data, and the start time is set only if none was set before.
            BluetoothController.getInstance(null).quickStart(mDevice, mSportData);
            mIsRunning = true;
            if (mStartTime <= 0) {
                mStartTime = System.currentTimeMillis();
            }
            return true;
        } else {
            return false;
        }
    }
}
