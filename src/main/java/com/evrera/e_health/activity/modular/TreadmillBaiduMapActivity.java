/*
 * Runs a treadmill workout along a route planned on a Baidu map, moving a marker and a street
 * panorama as the belt distance grows. When the map fragment reports a planned route, its
 * waypoints and target distance are stored and the session starts through startSport, which sends
 * quickStart to BluetoothTmController and shows a countdown dialog. Each BluetoothEvent carrying
 * SportData goes to updateView, which refreshes the pager fragments and caches the device's speed
 * and incline, and then to updatePosition, which walks the waypoints by distance and finishes the
 * session once the target is reached. The speed and incline dialogs send their commands through
 * onClick, using the shared speed and incline fields. On every resume the location permission is
 * checked, and once it is granted a LocationClient centres the map and panorama on the device's
 * fix.
 */
package com.evrera.e_health.activity.modular;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.houwei.utils.common.Utils;
import com.houwei.view.CirclePageIndicator;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SportResultActivity;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.fragment.MapBarLineDataFragment;
import com.evrera.e_health.fragment.TreadmillMapButtonsFragment;
import com.evrera.e_health.fragment.TreadmillSportMapInformationFragment;
import com.evrera.e_health.fragment.baiduMap.MapFragment;
import com.evrera.e_health.fragment.baiduMap.PanoramaFragment;
import com.evrera.e_health.util.BluetoothTmController;
import com.evrera.e_health.util.DoubleArithUtils;
import com.evrera.e_health.util.MemoryValue;
import com.evrera.e_health.util.baidu.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

public class TreadmillBaiduMapActivity extends BaseActivity {

    private static final int DEFAULT_ZOOM_LEVEL = 17;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 100;
    /**
     * Intent extra key: actionStart stores the Device under it and onCreate reads it back.
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    /**
     * Treadmill this screen drives; it is sent with every speed and incline command, and its
     * device type is stamped on the result. It stays null if the launching intent lacks the extra.
     */
    private Device mDevice;

    /**
     * Both map fragments are created here and added to the same container in initView;
     * changeMapButtonState shows one and hides the other.
     */
    private MapFragment mapFragment = new MapFragment();
    private PanoramaFragment panoramaFragment = new PanoramaFragment();
    /**
     * Pager pages in display order: control buttons, sport information, bar and line chart.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    /**
     * Waypoints from onPlanStart, in route order; updatePosition adds up leg lengths in this
     * order, so the order matters. Null until a route is planned.
     */
    public List<LatLng> mRouteWayPoints;
    /**
     * True from startSport until finishSport. It gates the information-panel toggle and the
     * device's auto-finish event, and stays true while paused.
     */
    public boolean mIsRunning = false;
    /**
     * Set only by onPlanStart; start, pause and stop from the button fragment are ignored until
     * then.
     */
    public boolean mHasRoute = false;
    /**
     * Route length, in the same unit as DistanceUtil leg lengths. Sport data distance is
     * multiplied by 1000 to compare with it, and this value is divided by 1000 for display.
     */
    private double mTargetDistance = 0.0;
    /**
     * Zero means the session has no start time yet; startSport sets it only then, so resuming
     * after a pause keeps the first start, and errorDealing resets it.
     */
    private long mStartTime = 0;
    /**
     * The three dialogs are built on first use and reused after that.
     */
    Dialog startDialog = null;
    Dialog inclineDialog = null;
    Dialog speedDialog = null;
    TextView mCountDownText = null;
    /**
     * Second shown by the countdown dialog; it starts at 3, countDownTask decrements it, and
     * errorDealing puts it back to 3.
     */
    int count_down = 3;
    /**
     * Last known incline and speed. The dialog buttons change them, and updateView overwrites them
     * with device values while the controller reports running. Every command sends both.
     */
    private int incline;
    private double speed;
    /**
     * Created with the activity, so it posts the countdown ticks to the main thread.
     */
    Handler handler = new Handler();
    private ImageButton mMapTypeBaseButton;
    private ImageButton mMapTypeSatelliteButton;
    private ImageButton mMapType3DButton;
    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    private TreadmillMapButtonsFragment mTreadmillMapButtonsFragment;
    private TreadmillSportMapInformationFragment mTreadmillSportInformationFragment;
    private MapBarLineDataFragment mBarLineDataFragment;

    private FrameLayout mSportInformationLayout;
    private ImageButton mToggleSportInformationLayoutButton;

    /**
     * Heading of the current route leg and the interpolated position on it, both computed by
     * updatePosition.
     */
    private double mHeading = 0;
    private LatLng mCurrentLatLng = null;
    private TextView mInclineValue;
    private TextView mSpeedValue;
    /**
     * Latest data from the device, stored before it is processed so finishSport reports the newest
     * values; null before the first update.
     */
    private SportData mSportData;
    /**
     * Built by initLocation and stopped in onDestroy.
     */
    private LocationClient mLocationClient;
    /**
     * Set once the user refuses location; the screen then asks no more, and location starts only
     * if the permission is later granted in the settings.
     */
    private boolean mLocationDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the intent is missing, mDevice stays null.
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }

        setContentView(R.layout.activity_treadmill_map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning after granting the permission in settings starts
        // location without recreating the screen.
        checkLocationPermission();

    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the activity is torn down, so the listener no longer
        // touches the fragments.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }


    /**
     * Launches this screen for a device. onCreate reads the device back with getSerializableExtra,
     * so the value must go in as a Serializable.
     */
    public static void actionStart(Context context, Device device) {
        Intent intent = new Intent(context, TreadmillBaiduMapActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }

    /**
     * Binds the views. This must run before initView, which uses mViewPager and mPageIndicator.
     */
    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        // Both fragments share one container. Each is hidden on add and then the map is shown, so
        // the plain map is visible first, which matches the base button that initialize
        // preselects.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.mMapViewFrameLayout, mapFragment).hide(mapFragment)
                .add(R.id.mMapViewFrameLayout, panoramaFragment).hide(panoramaFragment)
                .show(mapFragment)
                .commit();

        mTreadmillMapButtonsFragment = new TreadmillMapButtonsFragment();
        mTreadmillSportInformationFragment = new TreadmillSportMapInformationFragment();
        mBarLineDataFragment = new MapBarLineDataFragment();

        mFragmentList.add(mTreadmillMapButtonsFragment);
        mFragmentList.add(mTreadmillSportInformationFragment);
        mFragmentList.add(mBarLineDataFragment);

        // Returns the same fragment instances the activity keeps fields for, so updateView can
        // call them directly.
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
        // A limit of 5 is above the three pages, so all pages stay attached and can be updated
        // while off screen.
        mViewPager.setOffscreenPageLimit(5);
    }

    /**
     * Uses mTreadmillMapButtonsFragment, which initView creates, so initView must run first.
     */
    @Override
    protected void initEvent() {
        mTreadmillMapButtonsFragment.setCallBack(new TreadmillMapButtonsFragment.CallBack() {
            @Override
            public void onPause(double planningDistance, double finishedDistance, ImageView mStartButton, ImageView mStopButton, ImageView mPauseButton) {
                if (mHasRoute) {
                    BluetoothTmController.getInstance(null).pauseSport();
                    mPauseButton.setVisibility(View.GONE);
                    mStartButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart(double planningDistance, double finishedDistance, ImageView mStartButton, ImageView mStopButton, ImageView mPauseButton) {

                // The buttons swap only when startSport accepts, that is, only once a route
                // exists.
                if (TreadmillBaiduMapActivity.this.startSport()) {
                    mStartButton.setVisibility(View.GONE);
                    mPauseButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStop(double planningDistance, double finishedDistance, ImageView mStartButton, ImageView mStopButton, ImageView mPauseButton) {
                // finishSport also needs mIsRunning, so stopping before any start does nothing.
                if (mHasRoute) {
                    finishSport(mSportData);
                }
            }

            @Override
            public void onSpeedClick() {
                speedButtonClickAction();
            }

            @Override
            public void onInclineClick() {
                inclineButtonClickAction();
            }

        });

        mToggleSportInformationLayoutButton.setOnClickListener(this);
        mMapTypeBaseButton.setOnClickListener(this);
        mMapTypeSatelliteButton.setOnClickListener(this);
        mMapType3DButton.setOnClickListener(this);

        mapFragment.setCallBack(new MapFragment.CallBack() {
            @Override
            public void onPlanStart(List<LatLng> routeWayPoints, double distance) {
                mHasRoute = true;
                mRouteWayPoints = routeWayPoints;
                mTargetDistance = distance;
                panoramaFragment.setPanorama(routeWayPoints.get(0));
                mSportInformationLayout.setVisibility(View.VISIBLE);
                // A rotation of 180 marks the information panel as open; onClick uses 360 for
                // closed.
                mToggleSportInformationLayoutButton.setRotation(180);

                if (TreadmillBaiduMapActivity.this.startSport()) {
                    mTreadmillMapButtonsFragment.setIsStart(true);
                }
            }
        });
    }

    /**
     * Handles the map-type buttons and the panel toggle, plus the controls inside the speed and
     * incline dialogs, which their builders register with this listener.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();

        switch (vId) {
            case R.id.mMapTypeBaseButton:
            case R.id.mMapTypeSatelliteButton:
            case R.id.mMapType3DButton:
                changeMapButtonState(vId);
                break;

            case R.id.mToggleSportInformationLayoutButton:
                // The information panel can be toggled only during a session.
                if (mIsRunning) {
                    if (mSportInformationLayout.isShown()) {
                        mSportInformationLayout.setVisibility(View.GONE);
                        mToggleSportInformationLayoutButton.setRotation(360);
                    } else {
                        mSportInformationLayout.setVisibility(View.VISIBLE);
                        mToggleSportInformationLayoutButton.setRotation(180);
                    }
                }
                break;
            // The dialog's background layout is clickable; tapping it closes the dialog.
            case R.id.mSpeedAdjustLayout:
                if (speedDialog != null) {
                    speedDialog.dismiss();
                }
                break;
            case R.id.mInclineAdjustLayout:
                if (inclineDialog != null) {
                    inclineDialog.dismiss();
                }
                break;
            case R.id.mSpeed3Btn:
                // Each preset sends a command only when the current speed, formatted to one
                // decimal, differs from the preset. The command goes out with the current incline
                // before the field changes.
                if (mSpeedValue != null && !"3.0".equals(Utils.formatKeepOneFloat(speed))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 3, incline);
                    speed = 3;
                    mSpeedValue.setText("3.0");
                }
                break;
            case R.id.mSpeed6Btn:
                if (mSpeedValue != null && !"6.0".equals(Utils.formatKeepOneFloat(speed))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 6, incline);
                    speed = 6;
                    mSpeedValue.setText("6.0");
                }
                break;
            case R.id.mSpeed9Btn:
                if (mSpeedValue != null && !"9.0".equals(Utils.formatKeepOneFloat(speed))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 9, incline);
                    speed = 9;
                    mSpeedValue.setText("9.0");
                }
                break;
            case R.id.mSpeed12Btn:
                if (mSpeedValue != null && !"12.0".equals(Utils.formatKeepOneFloat(speed))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 12, incline);
                    speed = 12;
                    mSpeedValue.setText("12.0");
                }
                break;
            case R.id.mSpeedMinusBtn:
                // Steps down by 0.1 while the speed is above MemoryValue.speed_min by more than a
                // 0.000001 tolerance, so rounding noise at the limit sends nothing. For example,
                // 1.0 with a minimum of 0.8 becomes 0.9.
                if (mSpeedValue != null && speed - MemoryValue.speed_min > 0.000001) {
                    speed -= 0.1;
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                    mSpeedValue.setText(Utils.formatKeepOneFloat(speed));
                }
                break;
            case R.id.mSpeedAddBtn:
                // Steps up by 0.1 through DoubleArithUtils.add while the speed is below
                // MemoryValue.speed_max by more than the same tolerance.
                if (mSpeedValue != null && (MemoryValue.speed_max - speed) > 0.000001) {
                    speed = DoubleArithUtils.add(speed, 0.1);
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                    mSpeedValue.setText(Utils.formatKeepOneFloat(speed));
                }
                break;
            case R.id.mIncline3Btn:
                // Incline presets compare the integer's text with the preset text, which is the
                // same as comparing the numbers, and send only on a change.
                if (mInclineValue != null && !"3".equals(incline + "")) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 3);
                    incline = 3;
                    mInclineValue.setText("3");
                }
                break;
            case R.id.mIncline6Btn:
                if (mInclineValue != null && !"6".equals(incline + "")) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 6);
                    incline = 6;
                    mInclineValue.setText("6");
                }
                break;
            case R.id.mIncline9Btn:
                if (mInclineValue != null && !"9".equals(incline + "")) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 9);
                    incline = 9;
                    mInclineValue.setText("9");
                }
                break;
            case R.id.mIncline12Btn:
                if (mInclineValue != null && !"12".equals(incline + "")) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 12);
                    incline = 12;
                    mInclineValue.setText("12");
                }
                break;
            case R.id.mInclineMinusBtn:
                // Incline never goes below 0 through this button.
                if (mInclineValue != null && incline > 0) {
                    incline--;
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                    mInclineValue.setText(incline + "");
                }
                break;
            case R.id.mInclineAddBtn:
                // Incline never goes above MemoryValue.incline_max through this button.
                if (mInclineValue != null && incline < MemoryValue.incline_max) {
                    incline++;
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                    mInclineValue.setText(incline + "");
                }
                break;
        }
    }

    private void initialize() {
        mMapTypeBaseButton = (ImageButton) findViewById(R.id.mMapTypeBaseButton);
        // Preselected because initView shows the plain map first.
        mMapTypeBaseButton.setSelected(true);
        mMapTypeSatelliteButton = (ImageButton) findViewById(R.id.mMapTypeSatelliteButton);
        mMapType3DButton = (ImageButton) findViewById(R.id.mMapType3DButton);

        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);

        mSportInformationLayout = (FrameLayout) findViewById(R.id.mSportInformationLayout);


        mToggleSportInformationLayoutButton = (ImageButton) findViewById(R.id.mToggleSportInformationLayoutButton);
    }

    /**
     * Location starts only when both coarse and fine permissions are held. Otherwise a toast is
     * shown and both are requested, unless the user has already refused.
     */
    public void checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initLocation();
        } else {
            if (mLocationDenied) return;
            Toast.makeText(getApplicationContext(), "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission
                    .ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // Only the first result is checked, which is coarse location, the first entry in
                // the request array. An empty result, for example a cancelled request, counts as
                // refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    initLocation();

                } else {
                    // Stops checkLocationPermission from asking again on each resume.
                    mLocationDenied = true;
                    Toast.makeText(getApplicationContext(), "获取位置权限失败，请手动开启", Toast
                            .LENGTH_SHORT).show();
                }

                break;
        }
    }


    private void initLocation(){

        // A later call (each resume) replaces the client: the one before it is stopped.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(getApplicationContext());

        // GPS, network, offline and cache results count as a fix and recentre both the map and the
        // panorama. Any other type is logged with its description.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {

                int locationType = location.getLocType();
                switch(locationType) {
                    case BDLocation.TypeGpsLocation:
                    case BDLocation.TypeNetWorkLocation:
                    case BDLocation.TypeOffLineLocation:
                    case BDLocation.TypeCacheLocation:
                        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                        mapFragment.setMapStatus(position);
                        panoramaFragment.setPanorama(position);
                        Toast.makeText(getApplicationContext(), "定位成功", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Log.e("mLocationClient", locationType + " " + location.getLocTypeDescription());
                        Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_SHORT).show();
                }
            }
            // Only logs the hotspot message.
            public void onConnectHotSpotMessage(String s,int i){

                Log.e("mLocationClient",s);

            }
        });


        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll asks for Baidu's BD-09 latitude and longitude, the coordinates the listener then
        // hands to the map and panorama fragments.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setIgnoreKillProcess(false);
        mLocationClient.setLocOption(option);
        // A client that is not running is started; one already running is asked for a fresh fix
        // instead.
        if(!mLocationClient.isStarted())
        {
            mLocationClient.start();
        }
        else{
            mLocationClient.requestLocation();

        }

    }



    /**
     * Each tick runs 1000 ms after the one before. From 3, the ticks show 2, 1 and 0; the fourth
     * tick lowers the count to -1 without showing it and schedules one more tick, which dismisses
     * the dialog, about five seconds after the first call.
     */
    private void countDownTask() {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (count_down == -1) {
                    startDialog.dismiss();
                } else {
                    count_down = count_down - 1;
                    if (count_down >= 0) {
                        mCountDownText.setText(count_down + "");
                    }
                    countDownTask();
                }
            }
        }, 1000);
    }

    /**
     * startSport calls this before setting mIsRunning, so the first start shows the countdown.
     * After a pause mIsRunning is still true, so resuming skips it.
     */
    private void startClickAction() {
        if (!mIsRunning) {
            if (this.startDialog == null) {
                this.startDialog = new Dialog(this, R.style.activity_translucent);
                this.startDialog.setContentView(R.layout.count_down_dialog);
                this.startDialog.show();
                this.mCountDownText = (TextView) this.startDialog.findViewById(R.id.mCountDownText);
                countDownTask();
            } else {
                // A reused dialog is shown again only when the controller is not pausing.
                if (!BluetoothTmController.getInstance(null).ismIsPausing()) {
                    this.startDialog.show();
                    countDownTask();
                }
            }
        }
    }

    /**
     * The dialog is built once, and the preset buttons are enabled against MemoryValue.incline_max
     * at that moment. With a maximum of 8, the 3 and 6 presets work and 9 and 12 are disabled. The
     * 3 preset is always enabled.
     */
    private void inclineButtonClickAction() {
        if (this.inclineDialog == null) {
            this.inclineDialog = new Dialog(this, R.style.activity_translucent);
            this.inclineDialog.setContentView(R.layout.treadmill_incline_adjust_dialog);

            Button mIncline3Btn = (Button) this.inclineDialog.findViewById(R.id.mIncline3Btn);
            Button mIncline6Btn = (Button) this.inclineDialog.findViewById(R.id.mIncline6Btn);
            Button mIncline9Btn = (Button) this.inclineDialog.findViewById(R.id.mIncline9Btn);
            Button mIncline12Btn = (Button) this.inclineDialog.findViewById(R.id.mIncline12Btn);
            Button mInclineMinusBtn = (Button) this.inclineDialog.findViewById(R.id.mInclineMinusBtn);
            Button mInclineAddBtn = (Button) this.inclineDialog.findViewById(R.id.mInclineAddBtn);
            this.mInclineValue = (TextView) this.inclineDialog.findViewById(R.id.mInclineValue);
            FrameLayout mInclineAdjustLayout = (FrameLayout) this.inclineDialog.findViewById(R.id.mInclineAdjustLayout);

            mIncline3Btn.setOnClickListener(this);
            mIncline6Btn.setOnClickListener(this);
            mIncline9Btn.setOnClickListener(this);
            mIncline12Btn.setOnClickListener(this);
            if (MemoryValue.incline_max < 6) {
                mIncline6Btn.setEnabled(false);
            } else {
                mIncline6Btn.setEnabled(true);
            }
            if (MemoryValue.incline_max < 9) {
                mIncline9Btn.setEnabled(false);
            } else {
                mIncline9Btn.setEnabled(true);
            }
            if (MemoryValue.incline_max < 12) {
                mIncline12Btn.setEnabled(false);
            } else {
                mIncline12Btn.setEnabled(true);
            }
            mInclineMinusBtn.setOnClickListener(this);
            mInclineAddBtn.setOnClickListener(this);
            mInclineAdjustLayout.setOnClickListener(this);

            this.inclineDialog.show();
        } else {
            this.inclineDialog.show();
        }
        // Refreshed on every open, because device data may have changed incline since the last
        // time.
        if (this.mInclineValue != null) {
            this.mInclineValue.setText(incline + "");
        }
    }

    /**
     * Built once like the incline dialog, with presets at or below MemoryValue.speed_max enabled.
     * A maximum of 10 enables 6 and 9 and disables 12. The 3 preset is always enabled.
     */
    private void speedButtonClickAction() {
        if (this.speedDialog == null) {
            this.speedDialog = new Dialog(this, R.style.activity_translucent);
            this.speedDialog.setContentView(R.layout.treadmill_speed_adjust_dialog);

            Button mSpeed3Btn = (Button) this.speedDialog.findViewById(R.id.mSpeed3Btn);
            Button mSpeed6Btn = (Button) this.speedDialog.findViewById(R.id.mSpeed6Btn);
            Button mSpeed9Btn = (Button) this.speedDialog.findViewById(R.id.mSpeed9Btn);
            Button mSpeed12Btn = (Button) this.speedDialog.findViewById(R.id.mSpeed12Btn);
            Button mSpeedMinusBtn = (Button) this.speedDialog.findViewById(R.id.mSpeedMinusBtn);
            Button mSpeedAddBtn = (Button) this.speedDialog.findViewById(R.id.mSpeedAddBtn);
            this.mSpeedValue = (TextView) this.speedDialog.findViewById(R.id.mSpeedValue);
            FrameLayout mSpeedAdjustLayout = (FrameLayout) this.speedDialog.findViewById(R.id.mSpeedAdjustLayout);

            mSpeed3Btn.setOnClickListener(this);
            mSpeed6Btn.setOnClickListener(this);
            mSpeed9Btn.setOnClickListener(this);
            mSpeed12Btn.setOnClickListener(this);
            if (MemoryValue.speed_max < 12.0) {
                mSpeed12Btn.setEnabled(false);
            } else {
                mSpeed12Btn.setEnabled(true);
            }
            if (MemoryValue.speed_max < 9.0) {
                mSpeed9Btn.setEnabled(false);
            } else {
                mSpeed9Btn.setEnabled(true);
            }
            if (MemoryValue.speed_max < 6.0) {
                mSpeed6Btn.setEnabled(false);
            } else {
                mSpeed6Btn.setEnabled(true);
            }
            mSpeedMinusBtn.setOnClickListener(this);
            mSpeedAddBtn.setOnClickListener(this);
            mSpeedAdjustLayout.setOnClickListener(this);

            this.speedDialog.show();
        } else {
            this.speedDialog.show();
        }
        // Refreshed on every open, because device data may have changed speed.
        if (this.mSpeedValue != null) {
            this.mSpeedValue.setText(Utils.formatKeepOneFloat(speed));
        }
    }

    /**
     * Finds where the covered distance falls on the route. Example: legs A-B of 300 and B-C of
     * 500, target 800, device distance 0.45 gives 450. After A-B the sum is 300, not past 450;
     * after B-C it is 800, which overshoots by 350. Stepping back 350 from C along the B-C heading
     * gives the point 150 past B.
     */
    public void updatePosition(SportData sportData) {
        double distance = sportData.getDistance() * 1000;

        // Before a route is planned the target is 0, so this branch is always taken and the null
        // waypoint list is never read; finishSport then does nothing unless a session is running.
        if (mTargetDistance <= distance) {
            finishSport(mSportData);
        } else {
            double sum = 0;
            for (int i = 0; i < mRouteWayPoints.size() - 1; i++) {
                LatLng startPoint = mRouteWayPoints.get(i);
                LatLng endPoint = mRouteWayPoints.get(i + 1);
                double legLength = DistanceUtil.getDistance(startPoint, endPoint);
                // A leg that DistanceUtil reports as -1 is left out of the sum.
                if (legLength != -1) {
                    sum += legLength;
                } else {
                    continue;
                }

                // If the distance is at or beyond the total leg length but still short of the
                // target, no point is found and the position stays where it was.
                if (sum > distance) {
                    // Step back from the segment end by the overshoot to get the current position
                    mHeading = SphericalUtil.computeHeading(startPoint, endPoint);
                    mCurrentLatLng = SphericalUtil.computeOffsetOrigin(endPoint, sum - distance, mHeading);
                    panoramaFragment.setPanorama(mCurrentLatLng);
                    mapFragment.setPosition(mCurrentLatLng);
                    return;
                }
            }
        }
    }

    /**
     * Sport data is stored first, then shown, then used for positioning, so a finish triggered
     * inside updatePosition reports this latest update.
     */
    public void onEventMainThread(BluetoothEvent event) {
        switch (event.action) {
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO: // sport data received
                this.mSportData = event.sportData;
                Log.e("mSportData", mSportData.toString());
                updateView(event.sportData);
                updatePosition(event.sportData);
                break;
            case BluetoothEvent.ACTION_BLUETOOTH_DEVICE_ERROR: // error
                errorDealing();
                break;
            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED: // sport finished
                if (mIsRunning) {
                    finishSport(mSportData);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the buttons, start time and countdown back to their initial state after a device error.
     * mIsRunning is left as it is.
     */
    private void errorDealing() {
        if (mTreadmillMapButtonsFragment != null) {
            mTreadmillMapButtonsFragment.resetButtonState();
        }

        mStartTime = 0;
        count_down = 3;

        if (startDialog != null) {
            startDialog.dismiss();
        }

        if (mCountDownText != null) {
            mCountDownText.setText(count_down + "");
        }
    }

    private void hideOrDisplayMapButton(boolean isShow) {
    }

    public void finishSport(SportData sportData) {
        // Target reached, the device finish event and the stop button can all land here; clearing
        // mIsRunning first makes only the first call build the result and close the screen. Before
        // any data has arrived, the result is built from empty data.
        if (mIsRunning) {
            mIsRunning = false;
            if (sportData == null) {
                sportData = new SportData();
            }
            // The start time is 0 if errorDealing reset it during the session.
            sportData.setStartTime(mStartTime);
            sportData.setEndTime(System.currentTimeMillis());
            sportData.setEtype(mDevice.getDeviceType());

            BluetoothTmController.getInstance(null).stopSport();

            mapFragment.clearMap();
            // The result screen gets the device and the completed data, and finish closes this
            // screen so the session cannot be finished twice.
            SportResultActivity.actionStart(mContext, mDevice, null, sportData);
            finish();
        }
    }

    /**
     * Called for every device update. The distance display uses route units divided by 1000, to
     * match the device distance shown beside it.
     */
    private void updateView(SportData sportData) {
        if (sportData != null) {
            mTreadmillMapButtonsFragment.setPlanningDistance(mTargetDistance / 1000);
            mTreadmillMapButtonsFragment.setFinishedDistance(sportData.getDistance());
            mTreadmillMapButtonsFragment.setCurrentSpeedText(sportData.getSpeed());
            mTreadmillMapButtonsFragment.setCurrentInclineText(sportData.getIncline());

            // While the controller reports running, the cached incline and speed adopt the device
            // values, so the dialogs open showing them and the next command starts from them.
            if (BluetoothTmController.getInstance(null).ismIsRunning()) {
                incline = sportData.getIncline();
                speed = sportData.getSpeed();
                mTreadmillSportInformationFragment.setSportData(null, sportData);
                mTreadmillMapButtonsFragment.setButtonState(true);

                // The chart gets speed rounded to a whole number: 5.6 becomes 6.
                mBarLineDataFragment.setData(sportData.getLevel(), sportData.getLevel(),
                        incline, (int) Math.round(speed), 0, sportData.getTimeMinute(), sportData.getTimeSecond());
            } else {
                // When the controller has a mode pending and is not already in a mode operation,
                // mode 0 is sent to the device.
                if (BluetoothTmController.isSetMode) {
                    if (!BluetoothTmController.isModeOperation) {
                        BluetoothTmController.getInstance(null).setMode(mDevice, 0);
                    }
                }
                // With the belt stopped, a speed below 0.00001, all four control buttons are
                // enabled at full opacity. While the belt still moves without the controller
                // reporting running, they are disabled and dimmed.
                if (sportData.getSpeed() < 0.00001) {
                    this.mTreadmillMapButtonsFragment.getmStartButton().setEnabled(true);
                    this.mTreadmillMapButtonsFragment.getmStartButton().setAlpha(1f);
                    this.mTreadmillMapButtonsFragment.getmStopButton().setEnabled(true);
                    this.mTreadmillMapButtonsFragment.getmStopButton().setAlpha(1f);
                    this.mTreadmillMapButtonsFragment.getmInclineButton().setEnabled(true);
                    this.mTreadmillMapButtonsFragment.getmInclineButton().setAlpha(1f);
                    this.mTreadmillMapButtonsFragment.getmSpeedButton().setEnabled(true);
                    this.mTreadmillMapButtonsFragment.getmSpeedButton().setAlpha(1f);
                } else {
                    this.mTreadmillMapButtonsFragment.getmStartButton().setEnabled(false);
                    this.mTreadmillMapButtonsFragment.getmStartButton().setAlpha(0.5f);
                    this.mTreadmillMapButtonsFragment.getmStopButton().setEnabled(false);
                    this.mTreadmillMapButtonsFragment.getmStopButton().setAlpha(0.5f);
                    this.mTreadmillMapButtonsFragment.getmInclineButton().setEnabled(false);
                    this.mTreadmillMapButtonsFragment.getmInclineButton().setAlpha(0.5f);
                    this.mTreadmillMapButtonsFragment.getmSpeedButton().setEnabled(false);
                    this.mTreadmillMapButtonsFragment.getmSpeedButton().setAlpha(0.5f);
                }
            }
            // A heart-rate value of 0 stops the information fragment's animation, and any other
            // value starts it.
            if (sportData.getBmp() == 0) {
                this.mTreadmillSportInformationFragment.stopBpmAnim();
            } else {
                this.mTreadmillSportInformationFragment.startBpmAnim();
            }
        }
    }

    /**
     * Clears all three selections and then selects the tapped button, so exactly one map-type
     * button is selected. The 3D button shows the panorama; the other two show the map and set its
     * type, and any other id falls back to the plain map.
     */
    private void changeMapButtonState(int currentButtonId) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mMapTypeBaseButton.setSelected(false);
        mMapTypeSatelliteButton.setSelected(false);
        mMapType3DButton.setSelected(false);

        switch (currentButtonId) {
            case R.id.mMapType3DButton:
                mMapType3DButton.setSelected(true);
                getSupportFragmentManager().beginTransaction()
                        .hide(mapFragment).show(panoramaFragment)
                        .commit();
                break;
            case R.id.mMapTypeBaseButton:
                mMapTypeBaseButton.setSelected(true);
                fragmentTransaction.hide(panoramaFragment).show(mapFragment).commit();
                mapFragment.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                break;
            case R.id.mMapTypeSatelliteButton:
                mMapTypeSatelliteButton.setSelected(true);
                fragmentTransaction.hide(panoramaFragment).show(mapFragment).commit();
                mapFragment.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                break;
            default:
                mMapTypeBaseButton.setSelected(true);
                fragmentTransaction.hide(panoramaFragment).show(mapFragment).commit();
                mapFragment.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    /**
     * Accepts only after a route is planned and reports whether it started. The start time is set
     * once per session, quickStart is sent, and the countdown is triggered before mIsRunning is
     * set, because startClickAction shows it only while the flag is false.
     */
    private boolean startSport() {
        if (mHasRoute) {
            if (mStartTime <= 0) {
                mStartTime = System.currentTimeMillis();
            }
            BluetoothTmController.getInstance(null).quickStart(mDevice);
            startClickAction();
            hideOrDisplayMapButton(false);
            mIsRunning = true;
            return true;
        } else {
            return false;
        }
    }

}
