/*
 * Lets a user plan a route on a Google map and then run it on a Bluetooth treadmill, moving a
 * marker and an optional Street View panorama along the route as the belt distance grows. Two long
 * presses set the start and end points. The directions service returns a route, its step endpoints
 * go to the roads service, and the snapped points become the drawn polyline and the target length.
 * startSport starts the treadmill through the controller singleton and shows a countdown. Each
 * sport-info event then updates the control fragments, places the user on the route and ends the
 * session once the belt distance reaches the route length. resetMap puts every route and run field
 * back to its starting value.
 */
package com.evrera.e_health.activity.modular;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.houwei.utils.common.Utils;
import com.houwei.view.CirclePageIndicator;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SportResultActivity;
import com.evrera.e_health.api.GoogleWebApi;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.base.Constant;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.entity.google.Route;
import com.evrera.e_health.entity.google.SnappedWayPoints;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.fragment.MapBarLineDataFragment;
import com.evrera.e_health.fragment.TreadmillMapButtonsFragment;
import com.evrera.e_health.fragment.TreadmillSportMapInformationFragment;
import com.evrera.e_health.util.BluetoothTmController;
import com.evrera.e_health.util.DoubleArithUtils;
import com.evrera.e_health.util.L;
import com.evrera.e_health.util.MemoryValue;
import com.evrera.e_health.util.SphericalUtil;
import com.evrera.e_health.view.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Use Google Maps Platform API
 */
public class TreadmillMapActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnStreetViewPanoramaReadyCallback, GoogleMap.OnMapLongClickListener {

    /**
     * Intent extra key, written by actionStart and read back in onCreate.
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    /**
     * Treadmill this screen drives; it is passed with every controller command and its type is
     * written into the finished sport data.
     */
    private Device mDevice;

    private ImageButton mMapTypeBaseButton;
    private ImageButton mMapTypeSatelliteButton;
    private ImageButton mMapType3DButton;
    private EditText mKeyWordsEditText;
    private ImageButton mSearchButton;
    private ImageButton mResetButton;
    private FrameLayout mMapViewFrameLayout;
    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    /**
     * Pager pages in display order: buttons, sport information, then bar and line data.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private FragmentPagerAdapter mFragmentPagerAdapter;
    private FrameLayout mSportInformationLayout;
    private ImageButton mToggleSportInformationLayoutButton;
    private MapFragment mMapFragment;
    private StreetViewPanoramaFragment mStreetViewPanoramaFragment;
    private TreadmillMapButtonsFragment mTreadmillMapButtonsFragment;
    private TreadmillSportMapInformationFragment mTreadmillSportInformationFragment;
    private MapBarLineDataFragment mBarLineDataFragment;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Null until onMapReady hands over the map.
     */
    private GoogleMap mGoogleMap;
    /**
     * Null until the 3D button has created the panorama fragment and onStreetViewPanoramaReady has
     * run.
     */
    private StreetViewPanorama mStreetViewPanorama;

    /**
     * Counts long presses since the last reset: 1 places the start marker, 2 places the end marker
     * and requests a route, and higher counts do nothing until resetMap sets it back to 0.
     */
    private int mMapOnClickTimes = 0;
    private Marker mStartMarker;
    private Marker mEndMarker;
    private Marker mUserMarker;
    /**
     * True from a successful startSport until finishSport or resetMap clears it; pausing leaves it
     * true. It gates calculateMapDistance, Street View moves, the countdown and the exit
     * confirmation.
     */
    public boolean mIsRunning = false;
    /**
     * Set by drawRoute once a snapped route is on the map; startSport and the pause and stop
     * buttons do nothing without it.
     */
    public boolean mHasRoute = false;
    /**
     * Snapped route points, which calculateMapDistance walks to turn belt distance into a map
     * position.
     */
    private PolylineOptions mSnapedRoute;
    /**
     * Length of the snapped route in meters; it is shown in km and compared with the treadmill
     * distance to end the session.
     */
    private double mTargetDistance = 0;
    /**
     * Wall-clock milliseconds of the first start in a session; 0 means not started, and only
     * resetMap and errorDealing set it back to 0.
     */
    private long mStartTime = 0;
    /**
     * Latest data from the treadmill, handed to finishSport; null until the first update arrives.
     */
    private SportData mSportData;

    /**
     * Two Retrofit clients with Gson conversion: the one on the map API base URL serves directions
     * requests, and the one on the roads base URL serves snapping.
     */
    private Retrofit mapRet = new Retrofit.Builder().baseUrl(Constant.UrlPath.GOOGLE_MAP_API_URL).addConverterFactory(GsonConverterFactory.create()).build();
    private GoogleWebApi.MapApi mapApi = mapRet.create(GoogleWebApi.MapApi.class);
    private Retrofit roadRet = new Retrofit.Builder().baseUrl(Constant.UrlPath.GOOGLE_ROADS_API_URL).addConverterFactory(GsonConverterFactory.create()).build();
    private GoogleWebApi.RoadsApi roadsApi = roadRet.create(GoogleWebApi.RoadsApi.class);

    /**
     * Bearing of the route segment the user is on, reused as the Street View camera bearing.
     */
    private double mCurrentHeading = 0;
    /**
     * Time of the last Street View move, used to allow at most one move every 5 seconds.
     */
    private long lastUpdateStreetViewTime = 0;

    /**
     * Stops an active session on the treadmill and hides the information panel, then clears the
     * map and zeroes all route state, so the next long press starts a new route. The rotation of
     * 360 matches the hidden state that onClick uses for the toggle arrow.
     */
    private void resetMap() {
        if (mIsRunning) {
            BluetoothTmController.getInstance(null).stopSport();
            mIsRunning = false;
            mSportInformationLayout.setVisibility(View.GONE);
            mToggleSportInformationLayoutButton.setRotation(360);
        }
        // Before onMapReady the map is null, so a reset at that point only clears the fields.
        if (mGoogleMap != null) mGoogleMap.clear();
        mMapOnClickTimes = 0;
        mSnapedRoute = null;
        mTargetDistance = 0;
        // clear() has already removed these markers from the map; dropping the references makes
        // drawUserMarker add a new marker next time.
        mStartMarker = null;
        mEndMarker = null;
        mUserMarker = null;
        mStartTime = 0;
        mHasRoute = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent it = getIntent();
        if (it != null) {
            // Filled only when the activity was started through actionStart; otherwise mDevice
            // stays null.
            mDevice = (Device) it.getSerializableExtra(PARAM_DEVICE_INFO);
        }

        // One client serves both location and Places; onStart connects it, and onConnected then
        // centers the map.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .build();
        }
        // Hands this device to the controller singleton before the layout is set; startSport later
        // sends quickStart with the same device.
        BluetoothTmController.getInstance(null).setQuickStartMode(mDevice);

        setContentView(R.layout.activity_treadmill_map);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties location and Places use to the time the
        // screen is visible.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onBackPressed() {
        // During a session, back asks for confirmation first; confirming stops the treadmill and
        // closes without the result screen that finishSport would open.
        if (mIsRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.confirm));
            builder.setMessage(getString(R.string.determine_the_exits));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BluetoothTmController.getInstance(null).stopSport();
                    TreadmillMapActivity.this.finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void findView() {
        // Views must be bound here before initView and initEvent run, because both use the pager,
        // the indicator and the buttons.
        initialize();
    }

    @Override
    protected void initView() {
        // The three fragments are kept in fields because initEvent and updateView call them
        // directly.
        mTreadmillMapButtonsFragment = new TreadmillMapButtonsFragment();
        mTreadmillSportInformationFragment = new TreadmillSportMapInformationFragment();
        mBarLineDataFragment = new MapBarLineDataFragment();
        mFragmentList.add(mTreadmillMapButtonsFragment);
        mFragmentList.add(mTreadmillSportInformationFragment);
        mFragmentList.add(mBarLineDataFragment);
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
        // A limit of 5 is above the page count of 3, so every page stays created and can take data
        // while off screen.
        mViewPager.setOffscreenPageLimit(5);

        // The map lives in a platform fragment, and the same frame later hosts the Street View
        // fragment; getMapAsync leads to onMapReady.
        mMapFragment = MapFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.mMapViewFrameLayout, mMapFragment).commit();
        mMapFragment.getMapAsync(this);
    }

    /**
     * Returns false and does nothing unless a route is drawn. Otherwise it sends quick start and
     * calls startClickAction while mIsRunning may still be false, so a first start shows the
     * countdown, while a resume after pause (flag still true) skips it. Search and reset are
     * hidden for the session. The start time is kept from the first start, so paused time counts
     * toward the total.
     */
    private boolean startSport() {
        if (mHasRoute) {
            BluetoothTmController.getInstance(null).quickStart(mDevice);
            startClickAction();
            hideOrDisplayMapButton(false);
            mIsRunning = true;
            if (mStartTime <= 0) {
                mStartTime = System.currentTimeMillis();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void initEvent() {
        // Each callback receives the fragment's image buttons, so the activity swaps start and
        // pause visibility itself.
        mTreadmillMapButtonsFragment.setCallBack(new TreadmillMapButtonsFragment.CallBack() {
            @Override
            public void onPause(double planningDistance, double finishedDistance, ImageView startButton, ImageView stopButton, ImageView pauseButton) {
                // Pause stops the belt through the controller but keeps mIsRunning, so a later
                // start resumes without a countdown.
                if (mHasRoute) {
                    BluetoothTmController.getInstance(null).pauseSport();
                    pauseButton.setVisibility(View.GONE);
                    startButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart(double planningDistance, double finishedDistance, ImageView startButton, ImageView stopButton, ImageView pauseButton) {
                // The buttons swap only when startSport reports that a route exists.
                if (startSport()) {
                    startButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStop(double planningDistance, double finishedDistance, ImageView startButton, ImageView stopButton, ImageView pauseButton) {
                // Stop goes through finishSport, which acts only while running and uses the latest
                // treadmill data.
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

        // The activity handles these clicks, and those of the adjust dialog buttons, in onClick.
        mToggleSportInformationLayoutButton.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);
        mResetButton.setOnClickListener(this);
        mMapTypeBaseButton.setOnClickListener(this);
        mMapType3DButton.setOnClickListener(this);
        mMapTypeSatelliteButton.setOnClickListener(this);
    }

    /**
     * Works only while running. The flag is cleared first, so a later call, for example from event
     * 10 after the distance check, does nothing. Start time, end time and device type are written
     * into the given data (empty when none has arrived yet) before the result screen opens.
     */
    public void finishSport(SportData data) {
        if (mIsRunning) {
            mIsRunning = false;
            if (data == null) {
                data = new SportData();
            }
            data.setStartTime(mStartTime);
            data.setEndTime(System.currentTimeMillis());
            data.setEtype(mDevice.getDeviceType());
            BluetoothTmController.getInstance(null).stopSport();
            SportResultActivity.actionStart(mContext, mDevice, null, data);
            finish();
        }
    }

    /**
     * Incline and speed that were last sent or reported. They are the base for the dialog presets
     * and steps, and updateView overwrites them from the treadmill while it runs.
     */
    private int incline;
    private double speed;
    /**
     * Value fields inside the adjust dialogs; they stay null until a dialog is first opened, which
     * the onClick cases check.
     */
    private TextView mSpeedValue, mInclineValue;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mToggleSportInformationLayoutButton: {
                // The arrow turns to 180 while the panel is shown and back to 360 when it is
                // hidden.
                if (mSportInformationLayout.isShown()) {
                    mToggleSportInformationLayoutButton.setRotation(360);
                    mSportInformationLayout.setVisibility(View.GONE);
                } else {
                    mToggleSportInformationLayoutButton.setRotation(180);
                    mSportInformationLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.mSearchButton: {
                searchPlace();
                break;
            }
            case R.id.mResetButton: {
                resetMap();
                break;
            }
            // Base and hybrid both leave Street View by hiding the panorama fragment, if one was
            // ever made, and showing the map fragment.
            case R.id.mMapTypeBaseButton: {
                if (mStreetViewPanoramaFragment != null) {
                    getFragmentManager().beginTransaction().hide(mStreetViewPanoramaFragment).show(mMapFragment).commit();
                }
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                changeMapButtonState(R.id.mMapTypeBaseButton);
                break;
            }
            case R.id.mMapTypeSatelliteButton: {
                if (mStreetViewPanoramaFragment != null) {
                    getFragmentManager().beginTransaction().hide(mStreetViewPanoramaFragment).show(mMapFragment).commit();
                }
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                changeMapButtonState(R.id.mMapTypeSatelliteButton);
                break;
            }
            // The panorama fragment is made once and added over the same frame; later taps only
            // swap which of the two fragments is shown.
            case R.id.mMapType3DButton: {
                if (mStreetViewPanoramaFragment == null) {
                    mStreetViewPanoramaFragment = StreetViewPanoramaFragment.newInstance();
                    getFragmentManager().beginTransaction().hide(mMapFragment).add(R.id.mMapViewFrameLayout, mStreetViewPanoramaFragment).commit();
                    mStreetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
                } else {
                    getFragmentManager().beginTransaction().show(mStreetViewPanoramaFragment).hide(mMapFragment).commit();
                }
                changeMapButtonState(R.id.mMapType3DButton);
                break;
            }
            case R.id.mIncline3Btn:
                // Presets skip sending when the current incline already matches. The incline field
                // takes the preset at once; it is refreshed from sport data in updateView.
                if (mInclineValue != null && !("3".equals("" + this.incline))) {
                    // The current speed is resent unchanged because each controller command
                    // carries both speed and incline.
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 3);
                    this.incline = 3;
                    mInclineValue.setText("3");
                }
                break;
            case R.id.mIncline6Btn:
                if (mInclineValue != null && !("6".equals("" + this.incline))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 6);
                    this.incline = 6;
                    mInclineValue.setText("6");
                }
                break;
            case R.id.mIncline9Btn:
                if (mInclineValue != null && !("9".equals("" + this.incline))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 9);
                    this.incline = 9;
                    mInclineValue.setText("9");
                }
                break;
            case R.id.mIncline12Btn:
                if (mInclineValue != null && !("12".equals("" + this.incline))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 12);
                    this.incline = 12;
                    mInclineValue.setText("12");
                }
                break;
            // Steps by one and never goes below 0 or above MemoryValue.incline_max; at 0 the minus
            // button sends nothing.
            case R.id.mInclineMinusBtn:
                if (mInclineValue != null && this.incline > 0) {
                    this.incline--;
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                    mInclineValue.setText(incline + "");
                }
                break;
            case R.id.mInclineAddBtn:
                if (mInclineValue != null && this.incline < MemoryValue.incline_max) {
                    this.incline++;
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                    mInclineValue.setText(incline + "");
                }
                break;
            // A tap on the dialog's outer layout closes the dialog.
            case R.id.mInclineAdjustLayout:
                if (inclineDialog != null)
                    this.inclineDialog.dismiss();
                break;
            case R.id.mSpeed3Btn:
                // Speed presets compare the one-decimal text of the current speed with the preset
                // text, so nothing is sent when the current speed already reads "3.0".
                if (mSpeedValue != null && !("3.0".equals(Utils.formatKeepOneFloat(speed)))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 3.0, incline);
                    this.speed = 3;
                    mSpeedValue.setText("3.0");
                }
                break;
            case R.id.mSpeed6Btn:
                if (mSpeedValue != null && !("6.0".equals(Utils.formatKeepOneFloat(speed)))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 6.0, incline);
                    this.speed = 6;
                    mSpeedValue.setText("6.0");
                }
                break;
            case R.id.mSpeed9Btn:
                if (mSpeedValue != null && !("9.0".equals(Utils.formatKeepOneFloat(speed)))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 9.0, incline);
                    this.speed = 9;
                    mSpeedValue.setText("9.0");
                }
                break;
            case R.id.mSpeed12Btn:
                if (mSpeedValue != null && !("12.0".equals(Utils.formatKeepOneFloat(speed)))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 12.0, incline);
                    this.speed = 12;
                    mSpeedValue.setText("12.0");
                }
                break;
            case R.id.mSpeedMinusBtn:
                // The 1e-6 margin stops a step when speed equals the limit or sits a float
                // rounding error away from it. Down steps subtract 0.1 directly, while up steps go
                // through DoubleArithUtils.add.
                if (mSpeedValue != null && speed - MemoryValue.speed_min > 1e-6) {
                    speed -= 0.1;
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                    mSpeedValue.setText(Utils.formatKeepOneFloat(speed));
                }
                break;
            case R.id.mSpeedAddBtn:
                if (mSpeedValue != null && MemoryValue.speed_max - speed > 1e-6) {
                    speed = DoubleArithUtils.add(speed, 0.1);
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                    mSpeedValue.setText(Utils.formatKeepOneFloat(speed));
                }
                break;
            // A tap on the dialog's outer layout closes the dialog.
            case R.id.mSpeedAdjustLayout:
                if (speedDialog != null)
                    this.speedDialog.dismiss();
                break;
        }
    }

    /**
     * Blank text does nothing. Otherwise it asks for predictions for the keyword with no bounds
     * and no type filter and shows them as a pick list. Picking one fetches that place by id and
     * moves the camera, and the panorama if it exists, to it.
     */
    private void searchPlace() {
        String keyword = mKeyWordsEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            ProgressDialogUtil.showProgressDialog(mContext);
            PendingResult<AutocompletePredictionBuffer> result =
                    Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, keyword, null, new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE).build());
            result.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
                @Override
                public void onResult(@NonNull final AutocompletePredictionBuffer autocompletePredictions) {
                    ProgressDialogUtil.dismissProgressDialog();
                    // Entries are copied out and their names and ids stored in arrays before the
                    // buffer is released at the end, so the dialog's later click uses only the
                    // arrays.
                    Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
                    ArrayList<AutocompletePrediction> list = new ArrayList<>();
                    while (iterator.hasNext()) {
                        list.add(iterator.next());
                    }
                    if (list.size() <= 0) {
                        showToastMessage(getString(R.string.find_nothing));
                    } else {
                        // names and placesIdArr are parallel, so the index of the clicked row
                        // selects the id.
                        String[] names = new String[list.size()];
                        final String[] placesIdArr = new String[list.size()];
                        for (int i = 0; i < names.length; i++) {
                            names[i] = String.valueOf(list.get(i).getPrimaryText(null));
                            placesIdArr[i] = list.get(i).getPlaceId();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(getString(R.string.places)).setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String placeId = placesIdArr[which];
                                if (!TextUtils.isEmpty(placeId)) {
                                    PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
                                    placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                                        @Override
                                        public void onResult(@NonNull PlaceBuffer places) {
                                            // Only the first place of a successful lookup is used,
                                            // and the buffer is released whether or not a place
                                            // was found.
                                            if (places.getStatus().isSuccess() && places.getCount() > 0) {
                                                moveToLocation(places.get(0).getLatLng());
                                            } else {
                                                showToastMessage(getString(R.string.places_not_found));
                                            }
                                            places.release();
                                        }
                                    });
                                }
                            }
                        }).create().show();
                    }
                    // Released after the arrays are filled; the progress dialog was already closed
                    // at the top of this callback on every path.
                    autocompletePredictions.release();
                }
            });
        }
    }

    private void initialize() {
        mMapTypeBaseButton = (ImageButton) findViewById(R.id.mMapTypeBaseButton);
        // The base button starts selected, which matches the map's default normal type.
        mMapTypeBaseButton.setSelected(true);
        mMapTypeSatelliteButton = (ImageButton) findViewById(R.id.mMapTypeSatelliteButton);
        mMapType3DButton = (ImageButton) findViewById(R.id.mMapType3DButton);
        mKeyWordsEditText = (EditText) findViewById(R.id.mKeyWordsEditText);
        mSearchButton = (ImageButton) findViewById(R.id.mSearchButton);
        mResetButton = (ImageButton) findViewById(R.id.mResetButton);
        mMapViewFrameLayout = (FrameLayout) findViewById(R.id.mMapViewFrameLayout);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);
        mSportInformationLayout = (FrameLayout) findViewById(R.id.mSportInformationLayout);
        mToggleSportInformationLayoutButton = (ImageButton) findViewById(R.id.mToggleSportInformationLayoutButton);
    }

    /**
     * Opens this screen for a device. The device travels as a serializable extra, and onCreate
     * reads it back.
     */
    public static void actionStart(Context context, Device device) {
        Intent intent = new Intent(context, TreadmillMapActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }

    /**
     * Sets the long-press listener before the permission check, so a route can be planned even
     * without location permission. With permission, the my-location layer is shown without its
     * button and the camera zooms to the default level. Exceptions are printed and otherwise
     * ignored.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setOnMapLongClickListener(this);
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showToastMessage(getString(R.string.permission_error));
                return;
            }
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(Constant.MapConfiguration.DEFAULT_ZOOM_LEVEL));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null locations are ignored. The camera keeps its zoom, and the panorama follows only after
     * it has been created.
     */
    private void moveToLocation(LatLng location) {
        if (location == null) return;
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        if (mStreetViewPanorama != null) {
            mStreetViewPanorama.setPosition(location);
        }
    }

    /**
     * Needs the connected client, which is why onConnected calls it. Any exception during the
     * lookup is printed, and the camera stays where it was.
     */
    private void moveToMyLocation() {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showToastMessage(getString(R.string.permission_error));
                return;
            }
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            moveToLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after each successful connect from onStart, so the map recenters on the last known
     * location each time the screen becomes visible.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        moveToMyLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Builds a pipe-separated path from the start and end of each step in every leg of the first
     * route, then asks the roads service to snap it. Two steps A to B and B to C give "A|B|B|C",
     * with each point written as lat,lng, and the trailing pipe is cut off. Both callbacks close
     * the progress dialog opened in onMapLongClick.
     */
    private void snapRoute(Route route) {
        StringBuilder sb = new StringBuilder();
        // The size check keeps the loop from reading an empty route list, although onMapLongClick
        // calls this only when at least one route exists.
        for (int i = 0; route.getRoutes().size() > 0 && i < route.getRoutes().get(0).getLegs().size(); i++) {
            for (Route.RoutesEntity.LegsEntity.StepsEntity step : route.getRoutes().get(0).getLegs().get(i).getSteps()) {
                sb.append(step.getStart_location().getLat()).append(",").append(step.getStart_location().getLng()).append("|");
                sb.append(step.getEnd_location().getLat()).append(",").append(step.getEnd_location().getLng()).append("|");
            }
        }
        String path = sb.substring(0, sb.length() - 1);
        L.e("path:  " + path);
        roadsApi.snapRoute(path, "true", Constant.MapConfiguration.GOOGLE_MAP_API_KEY).enqueue(new retrofit2.Callback<SnappedWayPoints>() {
            @Override
            public void onResponse(Call<SnappedWayPoints> call, Response<SnappedWayPoints> response) {
                SnappedWayPoints snappedPoints = response.body();
                // An HTTP error (e.g. a path too long for the service) has no body.
                if (snappedPoints == null) {
                    ProgressDialogUtil.dismissProgressDialog();
                    showToastMessage(getString(R.string.error));
                    return;
                }
                drawRoute(snappedPoints);
                ProgressDialogUtil.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<SnappedWayPoints> call, Throwable t) {
                ProgressDialogUtil.dismissProgressDialog();
                showToastMessage(getString(R.string.error));
                t.printStackTrace();
            }
        });
    }

    /**
     * Turns the snapped points into a polyline kept in mSnapedRoute and takes its spherical length
     * in meters as the target. The route is marked present, and a dialog that cannot be cancelled
     * shows the length in km with two decimals, so 2340.0 m shows as 2.34km. Start opens the
     * information panel and starts the session; Cancel wipes the route with resetMap.
     */
    private void drawRoute(SnappedWayPoints snappedPoints) {
        PolylineOptions polylineOpt = new PolylineOptions();
        for (SnappedWayPoints.SnappedPointsEntity point : snappedPoints.getSnappedPoints()) {
            polylineOpt.add(new LatLng(point.getLocation().getLatitude(), point.getLocation().getLongitude()));
        }
        mSnapedRoute = polylineOpt;

        mTargetDistance = SphericalUtil.computeLength(mSnapedRoute.getPoints());

        mGoogleMap.addPolyline(polylineOpt);
        mHasRoute = true;
        new AlertDialog.Builder(mContext).setTitle(getString(R.string.confirm)).setMessage(getString(R.string.planning_the_route_string) + Utils.formatKeepTwoFloat(mTargetDistance / 1000d) + "km").setCancelable(false).setPositiveButton(getString(R.string.start_capital), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSportInformationLayout.setVisibility(View.VISIBLE);
                mToggleSportInformationLayoutButton.setRotation(180);
                startSport();
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetMap();
            }
        }).create().show();
    }

    /**
     * Handles treadmill events. Sport updates are stored for finishSport, shown and mapped onto
     * the route. A device error resets the start state. An automatic finish ends the session only
     * if it is still running.
     */
    public void onEventMainThread(BluetoothEvent event) {
        switch (event.action) {
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO:
                // new sport data from the treadmill
                mSportData = event.sportData;
                // updateView runs first, so the fragments show the new distance even when
                // calculateMapDistance then ends the session.
                updateView(event.sportData);
                calculateMapDistance(event.sportData);
                break;
            case BluetoothEvent.ACTION_BLUETOOTH_DEVICE_ERROR:
                errorDealing();
                break;
            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED:
                if (mIsRunning) finishSport(mSportData);
                break;
        }
    }

    /**
     * Puts the start state back after a device error: resets the button fragment, clears the start
     * time so the next start records a new one, and sets the countdown back to 3 with its dialog
     * closed and its text showing 3. mIsRunning is left unchanged.
     */
    private void errorDealing() {
        if (mTreadmillMapButtonsFragment != null) {
            mTreadmillMapButtonsFragment.resetButtonState();
        }
        mStartTime = 0;
        count_down = 3;
        if (startDialog != null)
            startDialog.dismiss();
        if (mCountDownText != null)
            mCountDownText.setText(count_down + "");
    }

    private void calculateMapDistance(SportData sportData) {
        if (!mIsRunning) return;
        // The treadmill reports distance in km; multiplying by 1000 gives meters, matching the
        // route lengths.
        double treadmillDistance = sportData.getDistance() * 1000;

        double sum = 0;
        // Adds segment lengths until the sum passes the belt distance. Example: segments of 300 m
        // and 400 m with 0.5 km on the belt. After the first segment the sum of 300 is not over
        // 500; after the second the sum of 700 is, so diffDistance is 200. The user is then placed
        // 200 m back from that segment's end along its heading, which is 500 m along the route.
        for (int i = 0; i < mSnapedRoute.getPoints().size() - 1; i++) {
            LatLng start = mSnapedRoute.getPoints().get(i);
            LatLng end = mSnapedRoute.getPoints().get(i + 1);
            sum += SphericalUtil.computeDistanceBetween(start, end);
            if (sum > treadmillDistance) {
                double diffDistance = sum - treadmillDistance;
                mCurrentHeading = SphericalUtil.computeHeading(start, end);
                LatLng location = SphericalUtil.computeOffsetOrigin(end, diffDistance, mCurrentHeading);
                drawUserMarker(location);
                updateStreetVieiw(location, mCurrentHeading);
                break;
            }
        }

        // Reaching the route length ends the session. Past the end, the loop finds no segment, so
        // the marker stays in place and only this check acts.
        if (mTargetDistance <= treadmillDistance) {
            finishSport(mSportData);
        }
    }

    /**
     * Moves the panorama at most once every 5 seconds while running: a call 3 s after the last
     * move returns early, while one 6 s after moves it and restarts the wait. The current zoom is
     * kept, the bearing follows the route, the tilt is level, and the move is animated over 500
     * ms.
     */
    private void updateStreetVieiw(LatLng location, double heading) {
        if (!mIsRunning || mStreetViewPanorama == null) return;
        if (System.currentTimeMillis() > lastUpdateStreetViewTime + 5000) {
            lastUpdateStreetViewTime = System.currentTimeMillis();
        } else {
            return;
        }
        StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera.Builder().zoom(mStreetViewPanorama.getPanoramaCamera().zoom).bearing((float) heading).tilt(0).build();
        mStreetViewPanorama.setPosition(location);
        mStreetViewPanorama.animateTo(camera, 500);
    }

    /**
     * The marker is created on first use after a reset and moved on later calls; the camera
     * follows it.
     */
    private void drawUserMarker(LatLng location) {
        if (mUserMarker == null) {
            mUserMarker = mGoogleMap.addMarker(new MarkerOptions().position(location));
        }
        mUserMarker.setPosition(location);
        moveToLocation(location);
    }

    /**
     * Null data is ignored. Distances, speed and incline always go to the button fragment. While
     * the controller reports running, local speed and incline follow the treadmill, and the
     * information and chart fragments get the data, with speed rounded to a whole number for the
     * chart (5.6 becomes 6). Otherwise the control buttons are enabled only when the belt speed is
     * effectively zero, and dimmed to half alpha while it still moves.
     */
    private void updateView(SportData sportData) {
        if (sportData != null) {

            mTreadmillMapButtonsFragment.setPlanningDistance(mTargetDistance / 1000d);
            mTreadmillMapButtonsFragment.setFinishedDistance(sportData.getDistance());
            mTreadmillMapButtonsFragment.setCurrentSpeedText(sportData.getSpeed());
            mTreadmillMapButtonsFragment.setCurrentInclineText(sportData.getIncline());

            if (BluetoothTmController.getInstance(null).ismIsRunning()) {
                this.incline = sportData.getIncline();
                this.speed = sportData.getSpeed();
                mTreadmillSportInformationFragment.setSportData(null, sportData);
                mTreadmillMapButtonsFragment.setButtonState(true);
                mBarLineDataFragment.setData(sportData.getLevel(), sportData.getLevel(), incline, (int) Math.round(this.speed), 0, sportData.getTimeMinute(), sportData.getTimeSecond());
            } else {
                // Sends setMode with 0x00 when the controller's static flags show a mode is set
                // but no mode operation is under way.
                if (BluetoothTmController.isSetMode && !BluetoothTmController.isModeOperation) {
                    BluetoothTmController.getInstance(null).setMode(mDevice, 0x00);
                }
                if (sportData.getSpeed() < 0.00001) {
                    mTreadmillMapButtonsFragment.getmStartButton().setEnabled(true);
                    mTreadmillMapButtonsFragment.getmStartButton().setAlpha(1f);
                    mTreadmillMapButtonsFragment.getmStopButton().setEnabled(true);
                    mTreadmillMapButtonsFragment.getmStopButton().setAlpha(1f);

                    mTreadmillMapButtonsFragment.getmInclineButton().setEnabled(true);
                    mTreadmillMapButtonsFragment.getmInclineButton().setAlpha(1f);
                    mTreadmillMapButtonsFragment.getmSpeedButton().setEnabled(true);
                    mTreadmillMapButtonsFragment.getmSpeedButton().setAlpha(1f);
                } else {
                    mTreadmillMapButtonsFragment.getmStartButton().setEnabled(false);
                    mTreadmillMapButtonsFragment.getmStartButton().setAlpha(0.5f);
                    mTreadmillMapButtonsFragment.getmStopButton().setEnabled(false);
                    mTreadmillMapButtonsFragment.getmStopButton().setAlpha(0.5f);

                    mTreadmillMapButtonsFragment.getmInclineButton().setEnabled(false);
                    mTreadmillMapButtonsFragment.getmInclineButton().setAlpha(0.5f);
                    mTreadmillMapButtonsFragment.getmSpeedButton().setEnabled(false);
                    mTreadmillMapButtonsFragment.getmSpeedButton().setAlpha(0.5f);
                }
            }
            // A getBmp value of zero stops the bpm animation; any other value starts it.
            if (sportData.getBmp() == 0) {
                mTreadmillSportInformationFragment.stopBpmAnim();
            } else {
                mTreadmillSportInformationFragment.startBpmAnim();
            }
        }
    }

    /**
     * User navigation and panning are turned off, so only moveToLocation and updateStreetVieiw
     * move the panorama.
     */
    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        mStreetViewPanorama = streetViewPanorama;
        mStreetViewPanorama.setUserNavigationEnabled(false);
        mStreetViewPanorama.setPanningGesturesEnabled(false);
    }

    /**
     * The first long press places the start marker. The second places the end marker, shows
     * progress and requests directions between the two points, each sent as a "lat,lng" string.
     * Later presses only raise the counter until resetMap runs.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        L.e("lat:" + latLng.latitude);
        L.e("lng:" + latLng.longitude);
        mMapOnClickTimes++;
        if (mMapOnClickTimes == 1) {
            Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng));
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_start));
            mStartMarker = marker;
        } else if (mMapOnClickTimes == 2) {
            Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng));
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_end));
            mEndMarker = marker;
            ProgressDialogUtil.showProgressDialog(mContext);
            String origins = mStartMarker.getPosition().latitude + "," + mStartMarker.getPosition().longitude;
            String destinations = mEndMarker.getPosition().latitude + "," + mEndMarker.getPosition().longitude;
            mapApi.getRoute(origins, destinations, Constant.MapConfiguration.GOOGLE_MAP_API_KEY).enqueue(new retrofit2.Callback<Route>() {
                @Override
                public void onResponse(Call<Route> call, Response<Route> response) {
                    // Directions are followed by road snapping. The progress dialog shown above is
                    // closed in snapRoute's callbacks, or here on failure, on an HTTP error (no
                    // body) or when no route joins the two points.
                    L.e("normalGet: " + response.body());
                    Route route = response.body();
                    if (route == null || route.getRoutes().isEmpty()) {
                        ProgressDialogUtil.dismissProgressDialog();
                        showToastMessage(getString(R.string.error));
                        return;
                    }
                    snapRoute(route);
                }

                @Override
                public void onFailure(Call<Route> call, Throwable t) {
                    ProgressDialogUtil.dismissProgressDialog();
                    showToastMessage(getString(R.string.error));
                    t.printStackTrace();
                }
            });
        }
    }

    //点击开始按钮后显示
    Dialog startDialog = null;
    /**
     * Adjust dialogs, each built once on first use and shown again on later uses.
     */
    Dialog inclineDialog = null, speedDialog = null;
    TextView mCountDownText = null;
    /**
     * Countdown value shown in the start dialog; countDownTask lowers it each second, and only
     * errorDealing sets it back to 3.
     */
    int count_down = 3;
    /**
     * Created with the activity on the main thread, so the countdown runs there and can touch
     * views.
     */
    Handler handler = new Handler();

    /**
     * Reschedules itself every second. Starting from 3, the text shows 2, then 1, then 0; the
     * fourth run lowers the value to -1 without showing it, and the fifth run dismisses the dialog
     * and stops, about 5 s after the start.
     */
    private void countDownTask() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (count_down == -1) {
                    startDialog.dismiss();
                    return;
                } else {
                    count_down--;
                    if (count_down >= 0) {
                        mCountDownText.setText(count_down + "");
                    }
                }
                countDownTask();
            }
        }, 1000);
    }

    /**
     * Shows the countdown only when no session is running. The dialog is built on the first start;
     * after that it is shown again unless the controller reports a pause.
     */
    private void startClickAction() {
        if (!mIsRunning) {
            if (startDialog == null) {
                startDialog = new Dialog(this, R.style.activity_translucent);
                startDialog.setContentView(R.layout.count_down_dialog);
                startDialog.show();
                mCountDownText = (TextView) startDialog.findViewById(R.id.mCountDownText);
                countDownTask();
            } else if (!BluetoothTmController.getInstance(null).ismIsPausing()) {
                startDialog.show();
                countDownTask();
            }
        }
    }

    /**
     * Builds the incline dialog once and wires every button to onClick. Presets above
     * MemoryValue.incline_max are disabled, while the 3 preset stays enabled. Each opening shows
     * the current incline.
     */
    private void inclineButtonClickAction() {
        if (inclineDialog == null) {
            inclineDialog = new Dialog(this, R.style.activity_translucent);
            inclineDialog.setContentView(R.layout.treadmill_incline_adjust_dialog);
            Button mIncline3Btn = (Button) inclineDialog.findViewById(R.id.mIncline3Btn);
            Button mIncline6Btn = (Button) inclineDialog.findViewById(R.id.mIncline6Btn);
            Button mIncline9Btn = (Button) inclineDialog.findViewById(R.id.mIncline9Btn);
            Button mIncline12Btn = (Button) inclineDialog.findViewById(R.id.mIncline12Btn);
            Button mInclineMinusBtn = (Button) inclineDialog.findViewById(R.id.mInclineMinusBtn);
            Button mInclineAddBtn = (Button) inclineDialog.findViewById(R.id.mInclineAddBtn);
            mInclineValue = (TextView) inclineDialog.findViewById(R.id.mInclineValue);
            FrameLayout mInclineAdjustLayout = (FrameLayout) inclineDialog.findViewById(R.id.mInclineAdjustLayout);
            mIncline3Btn.setOnClickListener(this);
            mIncline6Btn.setOnClickListener(this);
            mIncline9Btn.setOnClickListener(this);
            mIncline12Btn.setOnClickListener(this);
            mIncline6Btn.setEnabled(MemoryValue.incline_max >= 6);
            mIncline9Btn.setEnabled(MemoryValue.incline_max >= 9);
            mIncline12Btn.setEnabled(MemoryValue.incline_max >= 12);
            mInclineMinusBtn.setOnClickListener(this);
            mInclineAddBtn.setOnClickListener(this);
            mInclineAdjustLayout.setOnClickListener(this);
            inclineDialog.show();
        } else {
            inclineDialog.show();
        }
        if (mInclineValue != null) {
            this.mInclineValue.setText("" + incline);
        }
    }

    /**
     * Builds the speed dialog once and wires every button to onClick. Presets above
     * MemoryValue.speed_max are disabled, while the 3 preset stays enabled. Each opening shows the
     * current speed with one decimal.
     */
    private void speedButtonClickAction() {
        if (speedDialog == null) {
            speedDialog = new Dialog(this, R.style.activity_translucent);
            speedDialog.setContentView(R.layout.treadmill_speed_adjust_dialog);
            Button mSpeed3Btn = (Button) speedDialog.findViewById(R.id.mSpeed3Btn);
            Button mSpeed6Btn = (Button) speedDialog.findViewById(R.id.mSpeed6Btn);
            Button mSpeed9Btn = (Button) speedDialog.findViewById(R.id.mSpeed9Btn);
            Button mSpeed12Btn = (Button) speedDialog.findViewById(R.id.mSpeed12Btn);
            Button mSpeedMinusBtn = (Button) speedDialog.findViewById(R.id.mSpeedMinusBtn);
            Button mSpeedAddBtn = (Button) speedDialog.findViewById(R.id.mSpeedAddBtn);
            mSpeedValue = (TextView) speedDialog.findViewById(R.id.mSpeedValue);
            FrameLayout mSpeedAdjustLayout = (FrameLayout) speedDialog.findViewById(R.id.mSpeedAdjustLayout);
            mSpeed3Btn.setOnClickListener(this);
            mSpeed6Btn.setOnClickListener(this);
            mSpeed9Btn.setOnClickListener(this);
            mSpeed12Btn.setOnClickListener(this);
            mSpeed12Btn.setEnabled(MemoryValue.speed_max >= 12);
            mSpeed9Btn.setEnabled(MemoryValue.speed_max >= 9);
            mSpeed6Btn.setEnabled(MemoryValue.speed_max >= 6);
            mSpeedMinusBtn.setOnClickListener(this);
            mSpeedAddBtn.setOnClickListener(this);
            mSpeedAdjustLayout.setOnClickListener(this);
            speedDialog.show();
        } else {
            speedDialog.show();
        }
        if (mSpeedValue != null) {
            mSpeedValue.setText(Utils.formatKeepOneFloat(speed));
        }
    }

    /**
     * startSport is the only caller and passes false, hiding search and reset for the session.
     */
    private void hideOrDisplayMapButton(boolean visible) {
        if (visible) {
            mKeyWordsEditText.setVisibility(View.VISIBLE);
            mSearchButton.setVisibility(View.VISIBLE);
            mResetButton.setVisibility(View.VISIBLE);
        } else {
            mKeyWordsEditText.setVisibility(View.GONE);
            mSearchButton.setVisibility(View.GONE);
            mResetButton.setVisibility(View.GONE);
        }
    }

    /**
     * Clears all three selections and then selects one button; an unknown id falls back to the
     * base button.
     */
    private void changeMapButtonState(int id) {
        mMapTypeBaseButton.setSelected(false);
        mMapTypeSatelliteButton.setSelected(false);
        mMapType3DButton.setSelected(false);
        switch (id) {
            case R.id.mMapTypeBaseButton:
                mMapTypeBaseButton.setSelected(true);
                break;
            case R.id.mMapTypeSatelliteButton:
                mMapTypeSatelliteButton.setSelected(true);
                break;
            case R.id.mMapType3DButton:
                mMapType3DButton.setSelected(true);
                break;
            default:
                mMapTypeBaseButton.setSelected(true);
                break;
        }
    }
}
