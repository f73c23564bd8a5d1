/*
 * Lets the user plan a bike ride on a map and then follows the ride using sport data from a
 * Bluetooth device. Two long presses on the map set a start and an end marker. The directions
 * endpoint then returns a route, whose step endpoints are snapped to roads, drawn as a polyline,
 * and measured to give the target distance. Starting the ride hands the device to
 * BluetoothController, whose events feed updateView and calculateMapDistance; these move the rider
 * marker and the Street View camera to the point on the route matching the distance ridden. The
 * flags mIsRunning and mHasRoute decide what start, pause, stop, reset and back navigation do, and
 * reaching the target distance or an auto-finish event ends the ride and opens the result screen.
 */
package com.evrera.e_health.activity.modular;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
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
import com.evrera.e_health.fragment.BikeMapButtonsFragment;
import com.evrera.e_health.fragment.BikeMapSportInformationFragment;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.L;
import com.evrera.e_health.util.SphericalUtil;
import com.evrera.e_health.view.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The activity itself receives map readiness, API client connection, Street View readiness and map
 * long clicks; onClick overrides a BaseActivity method and receives the view clicks registered in
 * initEvent.
 */
public class BikeMapActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnStreetViewPanoramaReadyCallback, GoogleMap.OnMapLongClickListener {

    /**
     * Intent extra key under which actionStart stores the Device and onCreate reads it back.
     */
    private final static String PARAM_DEVICE_INFO = "param_device_info";

    private FrameLayout mMapViewFrameLayout;
    private MapFragment mMapFragment;
    private StreetViewPanoramaFragment mStreetViewPanoramaFragment;

    private EditText mKeyWordsEditText;
    private ImageButton mSearchButton, mResetButton;

    private ImageButton mMapTypeBaseButton, mMapTypeSatelliteButton, mMapType3DButton;

    private FrameLayout mSportInformationLayout;
    private ImageButton mToggleSportInformationLayoutButton;

    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    /**
     * Pager pages in order: index 0 is the buttons fragment, index 1 the sport information
     * fragment; the adapter's getItem indexes this list directly.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private BikeMapButtonsFragment mBikeMapButtonsFragment;
    private BikeMapSportInformationFragment mBikeMapSportInformationFragment;

    /**
     * Read from the launching intent and stays null if the extra is absent; finishSport reads its
     * device type, so a ride can only finish with a device present.
     */
    private Device mDevice;

    private GoogleMap mGoogleMap;
    private GoogleApiClient mGoogleApiClient;
    private StreetViewPanorama mStreetViewPanorama;

    /**
     * Long presses since the last reset: the 1st places the start marker, the 2nd places the end
     * marker and requests the route, and later presses only increment it until resetMap sets it
     * back to 0.
     */
    private int mMapOnClickTimes = 0;

    private Marker mStartMarker;


    /**
     * True from a successful startSport until finishSport or resetMap; it gates the back dialog,
     * the panel toggle, distance tracking and Street View updates.
     */
    public boolean mIsRunning = false;
    /**
     * Set only by drawRoute once a snapped polyline is on the map; startSport, pause and stop all
     * do nothing while it is false.
     */
    public boolean mHasRoute = false;
    private Marker mEndMarker;
    /**
     * Replaced by each ACTION_UPDATE_SPORT_INFO event; the same object is passed to quickStart
     * when starting and to finishSport when ending.
     */
    private SportData mSportData = new SportData();
    /**
     * Null until drawRoute stores the snapped points; calculateMapDistance walks these points to
     * place the rider.
     */
    private PolylineOptions mSnapedRoute;
    /**
     * Route length in meters from SphericalUtil.computeLength; callers divide it by 1000 for
     * display, so 12345 m is shown from 12.345 km.
     */
    private double mTargetDistance = 0.0;
    private Marker mUserMarker;
    /**
     * Wall-clock milliseconds of the first start; startSport only sets it while it is 0 or less,
     * so a pause and resume keep the original start, and resetMap sets it back to 0.
     */
    private long mStartTime = 0;

    /**
     * Two Retrofit clients with Gson conversion, one on the directions base URL and one on the
     * roads base URL, each built with the activity instance.
     */
    private Retrofit mapRet = new Retrofit.Builder().baseUrl(Constant.UrlPath.GOOGLE_MAP_API_URL).addConverterFactory(GsonConverterFactory.create()).build();
    private GoogleWebApi.MapApi mapApi = mapRet.create(GoogleWebApi.MapApi.class);
    private Retrofit roadRet = new Retrofit.Builder().baseUrl(Constant.UrlPath.GOOGLE_ROADS_API_URL).addConverterFactory(GsonConverterFactory.create()).build();
    private GoogleWebApi.RoadsApi roadsApi = roadRet.create(GoogleWebApi.RoadsApi.class);

    /**
     * Bearing in degrees of the route segment the rider is on, from computeHeading; reused as the
     * Street View camera bearing.
     */
    private double mCurrentHeading = 0;

    /**
     * Time of the last Street View camera move, used to allow at most one move every 5000 ms.
     */
    private long lastUpdateStreetViewTime = 0;


    /**
     * Returns the screen to the no-route state: stops a running ride on the device and re-arms
     * quick start mode, collapses the sport panel, then clears the map and forgets markers, route,
     * target and start time so the next long press starts a new start marker. Reached from the
     * reset button and from Cancel in the route dialog; it dereferences mGoogleMap, which
     * onMapReady sets.
     */
    private void resetMap() {
        if (mIsRunning) {
            BluetoothController.getInstance(null).stopSport();
            mIsRunning = false;
            BluetoothController.getInstance(null).setQuickStartMode(mDevice);
            mSportInformationLayout.setVisibility(View.GONE);
            // A rotation of 360 is the collapsed arrow and 180 the expanded one, and the same pair
            // is used wherever the panel is shown or hidden.
            mToggleSportInformationLayoutButton.setRotation(360);
        }
        // clear() removes every marker and the polyline, which is why the marker and route
        // references are dropped below instead of being removed one by one.
        mGoogleMap.clear();
        mMapOnClickTimes = 0;
        mSnapedRoute = null;
        mTargetDistance = 0;
        mStartMarker = null;
        mEndMarker = null;
        mUserMarker = null;
        mStartTime = 0;
        mHasRoute = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device must be read here, before quick start mode is set with it a few lines below.
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }

        // The client carries the fused location and Places geo data APIs; it connects in onStart
        // and disconnects in onStop, and a successful connection calls onConnected.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .build();
        }
        // Puts the device into quick start mode and clears its sport data before the layout is
        // shown, so no ride is active when the screen opens.
        BluetoothController.getInstance(null).setQuickStartMode(mDevice);
        BluetoothController.getInstance(null).clearSportData(100);
        setContentView(R.layout.activity_bike_map);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // Each connection leads to onConnected, which recenters the map on the user's last
            // known location.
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
        // While riding, back asks for confirmation; OK stops the device session and closes the
        // screen without opening the result screen, and Cancel keeps riding.
        if (mIsRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.confirm));
            builder.setMessage(getString(R.string.determine_the_exits));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BluetoothController.getInstance(null).stopSport();
                    finish();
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
        // Binds all views; it must run before initView and initEvent, which both dereference these
        // fields.
        initialize();
    }


    @Override
    protected void initView() {
        // Builds the two-page pager and adds the map fragment; the order of adds into
        // mFragmentList is the page order.
        mBikeMapButtonsFragment = new BikeMapButtonsFragment();
        mBikeMapSportInformationFragment = new BikeMapSportInformationFragment();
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
        // A limit of 5 exceeds the 2 pages, so both fragments stay alive and updateView can always
        // reach them.
        mViewPager.setOffscreenPageLimit(5);


        mMapFragment = MapFragment.newInstance();
        // The map uses the framework fragment manager while the pager uses the support one; the
        // Street View fragment is later added into this same container.
        getFragmentManager().beginTransaction().add(R.id.mMapViewFrameLayout, mMapFragment).commit();
        // onMapReady is called later; until then mGoogleMap is null, and resetMap, the map type
        // buttons and long-click routing all rely on it.
        mMapFragment.getMapAsync(this);
    }


    // 开始记录运动数据
    private boolean startSport() {
        if (mHasRoute) {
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

    @Override
    protected void initEvent() {
        // Pause and stop act only once a route exists; start shows the pause button only when
        // startSport returns true.
        mBikeMapButtonsFragment.setCallBack(new BikeMapButtonsFragment.CallBack() {
            @Override
            public void onPause(double distance, double speed, ImageButton startButton, ImageButton stopButton, ImageButton pauseButton) {
                if (mHasRoute) {
                    BluetoothController.getInstance(null).pauseSport();
                    startButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStart(double distance, double speed, ImageButton startButton, ImageButton stopButton, ImageButton pauseButton) {
                if (startSport()) {
                    pauseButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStop(double distance, double speed, ImageButton startButton, ImageButton stopButton, ImageButton pauseButton) {
                if (mHasRoute) {
                    // finishSport also checks mIsRunning, so pressing stop with a route but before
                    // starting does nothing.
                    finishSport(mSportData);
                }
            }
        });

        // All six buttons share onClick, which dispatches on the view id.
        mToggleSportInformationLayoutButton.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);
        mResetButton.setOnClickListener(this);
        mMapTypeBaseButton.setOnClickListener(this);
        mMapType3DButton.setOnClickListener(this);
        mMapTypeSatelliteButton.setOnClickListener(this);
    }


    /**
     * 停止运动
     */
    public void finishSport(final SportData sportData) {
        if (mIsRunning) {
            mIsRunning = false;
            sportData.setStartTime(mStartTime);
            sportData.setEndTime(System.currentTimeMillis());
            sportData.setEtype(mDevice.getDeviceType());

            BluetoothController.getInstance(null).stopSport();
            SportResultActivity.actionStart(mContext, mDevice, null, sportData);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.mSearchButton:
                searchPlace();
                break;
            case R.id.mResetButton:
                resetMap();
                break;
            case R.id.mMapTypeBaseButton:
                // Normal and hybrid types first hide the Street View fragment if it has been
                // created, then show the map again.
                if (mStreetViewPanoramaFragment != null) {
                    getFragmentManager().beginTransaction().hide(mStreetViewPanoramaFragment).show(mMapFragment).commit();
                }
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                changeMapButtonState(R.id.mMapTypeBaseButton);
                break;
            case R.id.mMapType3DButton:
                // The panorama fragment is created on the first 3D press only; later presses just
                // swap visibility with the map.
                if (mStreetViewPanoramaFragment == null) {
                    mStreetViewPanoramaFragment = StreetViewPanoramaFragment.newInstance();
                    getFragmentManager().beginTransaction().hide(mMapFragment).add(R.id.mMapViewFrameLayout, mStreetViewPanoramaFragment).commit();
                    // onStreetViewPanoramaReady receives the panorama and stores it for
                    // updateStreetVieiw and moveToLocation.
                    mStreetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
                } else {
                    getFragmentManager().beginTransaction().show(mStreetViewPanoramaFragment).hide(mMapFragment).commit();
                }
                changeMapButtonState(R.id.mMapType3DButton);
                break;
            case R.id.mMapTypeSatelliteButton:
                if (mStreetViewPanoramaFragment != null) {
                    getFragmentManager().beginTransaction().hide(mStreetViewPanoramaFragment).show(mMapFragment).commit();
                }
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                changeMapButtonState(R.id.mMapTypeSatelliteButton);
                break;
            case R.id.mToggleSportInformationLayoutButton:
                // The sport panel can only be toggled while a ride is running.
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
        }
    }

    /**
     * Two-step lookup: autocomplete predictions for the trimmed keywords are listed by primary
     * text in a dialog, and picking one fetches that place by id and moves the camera there. Blank
     * input does nothing, no results show a toast, and both result buffers are released once read.
     */
    private void searchPlace() {
        String keyWords = mKeyWordsEditText.getText().toString().trim();

        if (!TextUtils.isEmpty(keyWords)) {
            ProgressDialogUtil.showProgressDialog(mContext);
            Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, keyWords, null, new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE).build()).setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
                @Override
                public void onResult(AutocompletePredictionBuffer buffer) {
                    ProgressDialogUtil.dismissProgressDialog();
                    // Predictions are copied out so the buffer can be released at the end; items
                    // and placesIdArr are parallel arrays, so the dialog index which picks the
                    // matching place id.
                    final Iterator<AutocompletePrediction> iterator = buffer.iterator();
                    ArrayList<AutocompletePrediction> autoList = new ArrayList<AutocompletePrediction>();
                    while (iterator.hasNext()) {
                        AutocompletePrediction next = iterator.next();
                        autoList.add(next);
                    }
                    if (autoList.size() <= 0) {
                        showToastMessage(getString(R.string.find_nothing));
                    } else {
                        final String[] items = new String[autoList.size()];
                        final String[] placesIdArr = new String[autoList.size()];
                        for (int i = 0; i < items.length; i++) {
                            items[i] = String.valueOf(autoList.get(i).getPrimaryText(null));
                            placesIdArr[i] = autoList.get(i).getPlaceId();
                        }

                        new AlertDialog.Builder(mContext).setTitle(getString(R.string.places)).setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String placeId = placesIdArr[which];
                                if (!TextUtils.isEmpty(placeId)) {
                                    Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId).setResultCallback(new ResultCallback<PlaceBuffer>() {
                                        @Override
                                        public void onResult(PlaceBuffer buffer) {
                                            // Only the first place of a successful result is used;
                                            // failure or an empty buffer shows a toast instead.
                                            if (buffer.getStatus().isSuccess() && buffer.getCount() > 0) {
                                                LatLng latlng = buffer.get(0).getLatLng();
                                                moveToLocation(latlng);
                                            } else {
                                                showToastMessage(getString(R.string.places_not_found));
                                            }
                                            // Released on both branches after the position has
                                            // been read.
                                            buffer.release();
                                        }
                                    });
                                }
                            }
                        }).create().show();
                    }
                    // Released after the dialog is built, which is possible because the dialog
                    // only holds the copied strings.
                    buffer.release();
                }
            });
        }
    }

    /**
     * Caches the views; the base map button starts selected, matching the map's default normal
     * type.
     */
    private void initialize() {
        mMapTypeBaseButton = (ImageButton) findViewById(R.id.mMapTypeBaseButton);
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
     * Launch entry point; the device travels in the intent under PARAM_DEVICE_INFO.
     */
    public static void actionStart(Context context, Device device) {
        Intent intent = new Intent(context, BikeMapActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }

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
     * 移动到指定的位置
     */
    private void moveToLocation(LatLng latlng) {
        if (latlng == null) {
            return;
        }

        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
        // Moves the panorama as well, so Street View follows searches once it exists; the rider's
        // position moves it through updateStreetVieiw.
        if (mStreetViewPanorama != null) {
            mStreetViewPanorama.setPosition(latlng);
        }
    }


    /**
     * 移动到当前位置
     */
    private void moveToMyLocation() {
        // Called after each connection; any exception from the location lookup is caught and only
        // printed, leaving the camera where it was.
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showToastMessage(getString(R.string.permission_error));
                return;
            }
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            LatLng latlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            moveToLocation(latlng);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Centers on the user once per connection, so once per onStart.
        moveToMyLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * 根据原始坐标吸附
     */
    private void snapRoute(Route route) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < route.getRoutes().get(0).getLegs().size(); i++) {
            for (Route.RoutesEntity.LegsEntity.StepsEntity stepsEntity : route.getRoutes().get(0).getLegs().get(i).getSteps()) {
                sb.append(stepsEntity.getStart_location().getLat());
                sb.append(",");
                sb.append(stepsEntity.getStart_location().getLng());
                sb.append("|");

                sb.append(stepsEntity.getEnd_location().getLat());
                sb.append(",");
                sb.append(stepsEntity.getEnd_location().getLng());
                sb.append("|");
            }
        }
        // Drops the trailing "|" left after the last point.
        String path = sb.substring(0, sb.length() - 1);
        L.e("path:  " + path);

        Call<SnappedWayPoints> call = roadsApi.snapRoute(path, "true", Constant.MapConfiguration.GOOGLE_MAP_API_KEY);
        call.enqueue(new Callback<SnappedWayPoints>() {
            @Override
            public void onResponse(Call<SnappedWayPoints> call, Response<SnappedWayPoints> response) {
                SnappedWayPoints snappedWayPoints = response.body();
                if (snappedWayPoints == null) {
                    ProgressDialogUtil.dismissProgressDialog();
                    showToastMessage(getString(R.string.error));
                    return;
                }
                drawRoute(snappedWayPoints);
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
     * 绘制路径并提示开始运动
     */
    private void drawRoute(SnappedWayPoints snappedWayPoints) {
        PolylineOptions polylineOptions = new PolylineOptions();
        for (SnappedWayPoints.SnappedPointsEntity entity : snappedWayPoints.getSnappedPoints()) {
            LatLng latLng = new LatLng(entity.getLocation().getLatitude(), entity.getLocation().getLongitude());
            polylineOptions.add(latLng);
        }
        mSnapedRoute = polylineOptions;
        // Example: points spaced 1000 m and 2500 m apart give a target of 3500 m, shown as 3.5
        // before formatting to two decimals.
        mTargetDistance = SphericalUtil.computeLength(mSnapedRoute.getPoints());
        mGoogleMap.addPolyline(polylineOptions);
        mHasRoute = true;

        new AlertDialog.Builder(mContext).setTitle(getString(R.string.confirm)).setMessage(getString(R.string.planning_the_route_string) + Utils.formatKeepTwoFloat(mTargetDistance / 1000.0) + "km").setCancelable(false).setPositiveButton(getString(R.string.start_capital), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSportInformationLayout.setVisibility(View.VISIBLE);
                mToggleSportInformationLayoutButton.setRotation(180);
                // startSport succeeds here because mHasRoute was just set; the buttons fragment is
                // only told to show the started state on success.
                if (startSport()) mBikeMapButtonsFragment.setIsStart(true);
            }
        }).setNegativeButton(getString(R.string.cancel_capital), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetMap();
            }
        }).create().show();
    }


    /**
     * A sport update replaces mSportData, refreshes both fragments and moves the rider along the
     * route; an auto-finish ends the ride only while it is running.
     */
    public void onEventMainThread(BluetoothEvent event) {
        switch (event.action) {
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO:
                // 运动数据更新
                mSportData = event.sportData;
                updateView(event.sportData);
                calculateMapDistance(event.sportData);
                break;
            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED:
                if (mIsRunning) {
                    finishSport(mSportData);
                }
                break;
        }
    }

    /**
     * Sums great-circle segment lengths until the total passes the ridden distance, then places
     * the rider back from that segment's end by the overshoot, along the segment heading. Example:
     * segments of 300 m and 400 m with 0.5 km ridden give totals 300 and then 700; the overshoot
     * is 200, so the rider is 200 m back from the second segment's end, which is 200 m into it.
     */
    private void calculateMapDistance(SportData sportData) {
        if (!mIsRunning) {
            return;
        }

        // SportData distance is in kilometers; here it becomes meters, so 0.5 becomes 500.
        double distanceInMeters = sportData.getDistance() * 1000;
        double computeDistance = 0.0;
        LatLng endLatLng = null;

        LatLng startLatLng = null;
        // mSnapedRoute is set whenever mIsRunning is true: startSport needs mHasRoute, which only
        // drawRoute sets right after storing the route, and resetMap clears both together.
        for (int i = 0; i < mSnapedRoute.getPoints().size() - 1; i++) {
            startLatLng = mSnapedRoute.getPoints().get(i);
            endLatLng = mSnapedRoute.getPoints().get(i + 1);
            computeDistance += SphericalUtil.computeDistanceBetween(startLatLng, endLatLng);
            if (computeDistance > distanceInMeters) {
                distanceInMeters = computeDistance - distanceInMeters;
                mCurrentHeading = SphericalUtil.computeHeading(startLatLng, endLatLng);
                LatLng latLng = SphericalUtil.computeOffsetOrigin(endLatLng, distanceInMeters, mCurrentHeading);

                drawUserMarker(latLng);
                updateStreetVieiw(latLng, mCurrentHeading);

                break;
            }
        }

        // When the loop passes the last point without breaking, distanceInMeters still holds the
        // ridden distance, so riding the full route finishes the ride; e.g. a 700 m target with
        // 0.72 km ridden.
        if (mTargetDistance <= distanceInMeters) {
            finishSport(mSportData);
        }
    }

    /**
     * Moves Street View only while riding and once a panorama exists, at most once per 5000 ms:
     * with updates at 0 s, 3 s and 6 s, only those at 0 s and 6 s apply. It keeps the current
     * zoom, faces the route heading with zero tilt, and animates over 500 ms.
     */
    private void updateStreetVieiw(LatLng latLng, double heading) {
        if (!mIsRunning || mStreetViewPanorama == null) {
            return;
        }
        if (System.currentTimeMillis() > lastUpdateStreetViewTime + 5000) {
            //更新街景
            lastUpdateStreetViewTime = System.currentTimeMillis();

            StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera.Builder().zoom(mStreetViewPanorama.getPanoramaCamera().zoom).bearing((float) heading).tilt(0).build();
            mStreetViewPanorama.setPosition(latLng);
            mStreetViewPanorama.animateTo(camera, 500);
        }
    }

    /**
     * The marker is created at the first position and moved afterward; resetMap drops the
     * reference after clearing the map, so the next ride creates a new one. The camera follows
     * every update.
     */
    private void drawUserMarker(LatLng endLatLng) {
        if (mUserMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions().position(endLatLng);
            mUserMarker = mGoogleMap.addMarker(markerOptions);
        }
        mUserMarker.setPosition(endLatLng);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(endLatLng));
    }


    /**
     * Pushes the data to both fragments with planned and finished distance in kilometers; the
     * heart-rate animation runs only while riding and while getBmp is nonzero.
     */
    private void updateView(SportData sportData) {
        if (sportData != null) {
            mBikeMapSportInformationFragment.setSportData(null, sportData);
            mBikeMapButtonsFragment.setPlanningDistance(mTargetDistance / 1000.0);
            mBikeMapButtonsFragment.setFinishedDistance(sportData.getDistance());
            if (!mIsRunning) {
                mBikeMapSportInformationFragment.stopBpmAnim();
            } else {
                if (sportData.getBmp() == 0) {
                    mBikeMapSportInformationFragment.stopBpmAnim();
                } else {
                    mBikeMapSportInformationFragment.startBpmAnim();
                }
            }
        }
    }


    /**
     * Turning off navigation and panning means only updateStreetVieiw and moveToLocation move the
     * panorama.
     */
    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        mStreetViewPanorama = streetViewPanorama;
        mStreetViewPanorama.setUserNavigationEnabled(false);

        mStreetViewPanorama.setPanningGesturesEnabled(false);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

        L.e("lat:" + latLng.latitude);
        L.e("lng:" + latLng.longitude);
        mMapOnClickTimes++;

        if (mMapOnClickTimes == 1) {
            MarkerOptions markerOptions = new MarkerOptions().position(latLng);
            Marker marker = mGoogleMap.addMarker(markerOptions);
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_start));
            mStartMarker = marker;
        } else if (mMapOnClickTimes == 2) {
            MarkerOptions markerOptions = new MarkerOptions().position(latLng);
            Marker marker = mGoogleMap.addMarker(markerOptions);
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_end));
            mEndMarker = marker;
            ProgressDialogUtil.showProgressDialog(mContext);
            // Positions are sent as "latitude,longitude" text, for example "1.5,2.25".
            String start = mStartMarker.getPosition().latitude + "," + mStartMarker.getPosition().longitude;
            String end = mEndMarker.getPosition().latitude + "," + mEndMarker.getPosition().longitude;
            Call<Route> call = mapApi.getRoute(start, end, Constant.MapConfiguration.GOOGLE_MAP_API_KEY);
            call.enqueue(new Callback<Route>() {
                @Override
                public void onResponse(Call<Route> call, Response<Route> response) {
                    Route route = response.body();
                    if (route == null || route.getRoutes() == null || route.getRoutes().isEmpty()) {
                        ProgressDialogUtil.dismissProgressDialog();
                        showToastMessage(getString(R.string.error));
                        return;
                    }
                    L.e("normalGet: " + route.toString());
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

    /**
     * Deselects all three map type buttons, then selects the one for id, so exactly one stays
     * selected; an unknown id falls back to the base button.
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
