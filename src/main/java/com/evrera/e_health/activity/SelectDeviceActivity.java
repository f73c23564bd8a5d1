/*
 * Shows the user's profile summary and a swipeable carousel of available devices, and sends the
 * chosen device to the OTA, scanning or main screen. On create it binds UartService, and it
 * finishes if the service's initialize reports failure; onDestroy tears down the Bluetooth
 * controllers and the service. findView must fill the view fields before initView and initEvent
 * use them. Profile data is shown from the cached UserInfo at start and redrawn when a
 * UserInfoEvent reports a successful fetch, which also builds the row of sport icons. A logout or
 * a failed token signature sends the user to LoginActivity.
 */
package com.evrera.e_health.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.houwei.view.CircleImageView;
import com.squareup.picasso.Picasso;
import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.anim.ScalePagerTransformer;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.base.Constant;
import com.evrera.e_health.biz.DeviceBizImpl;
import com.evrera.e_health.biz.IDeviceBiz;
import com.evrera.e_health.biz.IUserInfoBiz;
import com.evrera.e_health.biz.UserInfoBizImpl;
import com.evrera.e_health.entity.UserInfo;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.TokenEvent;
import com.evrera.e_health.event.UserInfoEvent;
import com.evrera.e_health.service.UartService;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.BluetoothTmController;
import com.evrera.e_health.util.L;

import java.util.List;
import java.util.Map;

public class SelectDeviceActivity extends BaseActivity {
    private ImageButton mSettingButton;
    private CircleImageView mHeadImageView;
    private TextView mNicknameTextView, mLocationTextView, mNumberTextView;
    private ViewPager mViewPager;
    private Button mQuickEntryButton;
    private LinearLayout mUserInfoLayout, mStatisticsLayout, mStatisticsIconLayout;
    private FrameLayout mFrameLayout;
    /**
     * Set only while the service is bound: null before onServiceConnected and again after
     * onServiceDisconnected or onDestroy, which is why the uses in onDestroy are guarded.
     */
    private UartService mService;

    /**
     * Filled in initView from the device biz; the adapter, the page listener and the quick-entry
     * button all index it by pager position.
     */
    private List<Device> mDevices;
    private IDeviceBiz mDeviceBiz = new DeviceBizImpl();

    private IUserInfoBiz userInfoBiz = UserInfoBizImpl.getInstance();
    private PagerAdapter mAdapter;

    /**
     * Maps an etype to the count it was first shown with; SparseIntArray returns 0 for absent
     * keys, which showUserSportTypes reads as no icon added yet.
     */
    private SparseIntArray iconLoaded = new SparseIntArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device);
        serviceInit();
    }

    //服务初始化
    private void serviceInit() {
        Intent svrIntent = new Intent(this, UartService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; mService is only set later,
        // in the connection callback.
        bindService(svrIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((UartService.LocalBinder) rawBinder).getService();
            L.e("onServiceConnected mService= " + mService);
            // If initialize returns false the activity finishes, and onDestroy still runs the
            // controller and service teardown.
            if (!mService.initialize()) {
                L.e("Unable to initialize Bluetooth");
                finish();
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controllers are reset and the link closed before unbinding; the local reference
        // still allows stopSelf after unbind and is cleared last. Left before the service is
        // connected, there is only the binding to drop.
        BluetoothController.resetController();
        BluetoothTmController.resetController();
        if (mService != null) {
            mService.close();
            mService.disconnect();
        }
        unbindService(mServiceConnection);
        if (mService != null) {
            mService.stopSelf();
        }
        mService = null;
    }

    @Override
    protected void findView() {
        // Must run before initView and initEvent, which dereference the view fields set here.
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.personal_information));
        // Adds a 40 px gap between pages and keeps up to 4 pages on each side of the current one
        // instantiated, so short device lists are not rebuilt while swiping.
        mViewPager.setPageMargin(40);
        mViewPager.setOffscreenPageLimit(4);

        mDevices = mDeviceBiz.getAvailableDeviceList();
        mViewPager.setPageTransformer(true, new ScalePagerTransformer());
        // Touches anywhere in the surrounding frame are handed to the pager, so swipes that start
        // outside the pager's own bounds still move it.
        mFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });
        mViewPager.setAdapter(mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // A null list yields an empty pager instead of a crash.
                return mDevices == null ? 0 : mDevices.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Inflated with a null parent and added to the container below; the view itself is
                // returned as the page key, matched by identity in isViewFromObject and removed in
                // destroyItem.
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_view_pager, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                Picasso.with(mContext).load(mDevices.get(position).getDevicePicResourceId()).into(imageView);
                textView.setText(mDevices.get(position).getDeviceName());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the page is built, so the tap selects the
                        // device that this page shows.
                        onDeviceSeleted(mDevices.get(position));
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The last page's button reads skip and every other page's reads quick start; with
                // 3 devices, for example, only position 2 shows skip.
                if (position == mDevices.size() - 1) {
                    mQuickEntryButton.setText(R.string.skip);
                } else {
                    mQuickEntryButton.setText(R.string.quick_start);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Cached data is shown at once; a successful refresh is picked up by the
        // ACTION_GET_USER_INFO_SUCCESS branch below, which also draws the sport icons.
        if (userInfoBiz.isLogin()) {
            showUserInfo(userInfoBiz.getCurrentUserInfo());
            userInfoBiz.refreshUserInfo();
        }

    }

    private void showUserInfo(UserInfo userInfo) {
        mNicknameTextView.setText("" + userInfo.getNickName());
        mNumberTextView.setText("" + userInfo.getScount());
        // Without a region the location view keeps its layout text.
        if (userInfo.getRegion() != null) {
            mLocationTextView.setText(AppContext.findLocationNameForShow(userInfo.getRegion()));
        }
    }

    @Override
    protected void initEvent() {
        mQuickEntryButton.setOnClickListener(this);
        mSettingButton.setOnClickListener(this);
        mUserInfoLayout.setOnClickListener(this);
        mStatisticsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view registered in initEvent.
        switch (v.getId()) {
            case R.id.mSettingButton:
                SettingActivity.actionStart(mContext);
                break;
            case R.id.mQuickEntryButton:
                // The quick-entry button opens the OTA screen for device id 5 and the scan for
                // type 6 (remote diagnosis); all others go to MainActivity.
                if (mDevices.get(mViewPager.getCurrentItem()).getDeviceId() == 5) {
                    OTAUpdateActivity.actionStart(mContext);
                } else if (mDevices.get(mViewPager.getCurrentItem()).getDeviceType() == 6) {
                    ScanningEquipmentActivity.actionStart(mContext, mDevices.get(mViewPager.getCurrentItem()));
                } else {
                    MainActivity.actionStart(mContext, mDevices.get(mViewPager.getCurrentItem()));
                }
                break;
            case R.id.mUserInfoLayout:
                // Tapping the profile area does nothing when no user is logged in.
                if (userInfoBiz.isLogin()) {
                    ModifyUserInfoActivity.actionStart(mContext);
                }
                break;
            case R.id.mStatisticsLayout:
                SportAllDataCountActivity.actionStart(mContext);
                break;
        }
    }

    /**
     * Page taps route differently from the quick-entry button: device id 5 goes to OTA and every
     * other device goes to the scan screen, never to MainActivity.
     */
    private void onDeviceSeleted(Device device) {
        if (device.getDeviceId() == 5) {
            OTAUpdateActivity.actionStart(mContext);
        } else {
            ScanningEquipmentActivity.actionStart(mContext, device);
        }
    }

    /**
     * Logout success opens login and closes this screen, a fetch success redraws the profile and
     * sport icons, and either failure only shows a toast.
     */
    public void onEventMainThread(UserInfoEvent event) {
        switch (event.action) {
            case UserInfoEvent.ACTION_LOGOUT_SUCCESS:
                LoginActivity.actionStart(mContext);
                finish();
                break;
            case UserInfoEvent.ACTION_LOGOUT_FAILED:
                showToastMessage(event.message);
                break;
            case UserInfoEvent.ACTION_GET_USER_INFO_SUCCESS:
                showUserInfo(userInfoBiz.getCurrentUserInfo());
                showUserSportTypes(userInfoBiz.getCurrentUserInfo());
                break;
            case UserInfoEvent.ACTION_GET_USER_INFO_FAILED:
                showToastMessage(event.message);
                break;
        }
    }

    public void onEventMainThread(TokenEvent event) {
        // A rejected token signature ends the session: local user data is wiped before the screen
        // closes and login opens.
        if (event.action == TokenEvent.ACTION_SIGNATURE_VERIFICATION_FAILED) {
            userInfoBiz.clearLocalUserInfo();
            finish();
            LoginActivity.actionStart(mContext);
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SelectDeviceActivity.class);
        // CLEAR_TOP with SINGLE_TOP: if this activity is already in the task, the screens above it
        // are closed and the existing instance receives the intent instead of a new one being
        // created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void initialize() {
        mSettingButton = (ImageButton) findViewById(R.id.mSettingButton);
        mNicknameTextView = (TextView) findViewById(R.id.mNicknameTextView);
        mLocationTextView = (TextView) findViewById(R.id.mLocationTextView);
        mNumberTextView = (TextView) findViewById(R.id.mNumberTextView);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mQuickEntryButton = (Button) findViewById(R.id.mQuickEntryButton);
        mHeadImageView = (CircleImageView) findViewById(R.id.mHeadImageView);
        mUserInfoLayout = (LinearLayout) findViewById(R.id.mUserInfoLayout);
        mStatisticsLayout = (LinearLayout) findViewById(R.id.mStatisticsLayout);
        mStatisticsIconLayout = (LinearLayout) findViewById(R.id.mStatisticsIconLayout);
        mFrameLayout = (FrameLayout) findViewById(R.id.mFrameLayout);
    }

    private void showUserSportTypes(UserInfo user) {
        // Each entry is a map parsed from JSON with etype and tcount fields; a null list or a null
        // entry is skipped.
        final List<Map<String, Object>> types = user.getStypes();
        int etype, tcount;
        if (types != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The 30x40 dp icon size and 5 dp end margin are converted to pixels; at density 2.0
            // that is 60x80 px with a 10 px margin. One params object is shared by every icon
            // added.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (30.0f * dm.density), (int) (40.0f * dm.density));
            layoutParams.setMarginEnd((int) (5.0f * dm.density));
            for (int i = 0; i < types.size(); i++) {
                Map<String, Object> sport = types.get(i);
                if (sport != null) {
                    // parsed JSON numbers arrive as Double
                    etype = (int) ((Double) sport.get("etype")).doubleValue();
                    tcount = (int) ((Double) sport.get("tcount")).doubleValue();
                    // Only types with a positive count get an icon.
                    if (tcount > 0) {
                        // The tcount stored below is always positive, so a type already shown
                        // reads non-zero here and repeated refreshes add no duplicate icon; e.g.
                        // etype 3 with tcount 2 adds one icon and stores 3→2, and the next refresh
                        // skips it.
                        if (iconLoaded.get(etype) == 0) {
                            ImageView imageView = new ImageView(mContext);
                            // The drawable is looked up in Constant.DeviceIcons.icons by etype.
                            imageView.setImageResource(Constant.DeviceIcons.icons.get(etype));
                            imageView.setBackground(getResources().getDrawable(R.drawable.bg_button_item));
                            imageView.setLayoutParams(layoutParams);
                            mStatisticsIconLayout.addView(imageView);
                            iconLoaded.put(etype, tcount);
                        }

                    }
                }
            }
        }
    }
}
