/*
 * Runs a quick-start bike session: it reads a Device from the launching Intent, puts the Bluetooth
 * controller into quick-start mode and shows a two-page pager (stopwatch and sport information)
 * with a resistance seekbar, or an incline-and-resistance pair when the device reports a maximum
 * incline above zero. The start, pause and stop buttons drive BluetoothController.
 * onEventMainThread takes BluetoothEvent updates, refreshes both pages and keeps the latest
 * SportData. The click handlers, the back handler and finishSport share mIsRunning and mStartTime.
 * finishSport stamps the times and device type and opens SportResultActivity. initView and
 * initEvent use the views that findView looks up, so findView must run first.
 */
package com.evrera.e_health.activity.modular;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.houwei.view.CirclePageIndicator;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SportResultActivity;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.fragment.BikeSportInformationFragment;
import com.evrera.e_health.fragment.QuickStartInclineSeekBarFragment;
import com.evrera.e_health.fragment.QuickStartSeekBarFragment;
import com.evrera.e_health.fragment.StopWatchFragment;
import com.evrera.e_health.util.BluetoothController;

import java.util.ArrayList;
import java.util.List;

/**
 * 骑行快速开始界面
 */
public class BikeQuickStartActivity extends BaseActivity {

    /**
     * Intent extra key written by actionStart and read in onCreate; if the two disagree, no device
     * is found and the screen closes.
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";

    private Device mDevice;

    private LinearLayout mBottomLayout;

    private ImageButton mStartButton;
    private ImageButton mPauseButton;
    private ImageButton mStopButton;
    private Button mSaveSportDataButton;
    private ViewPager mViewPager;

    private FrameLayout mSeekBarLayout;

    private CirclePageIndicator mPageIndicator;
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private FragmentPagerAdapter mFragmentPagerAdapter;

    private StopWatchFragment mStopWatchFragment;
    private BikeSportInformationFragment mBikeSportInformationFragment;
    private QuickStartSeekBarFragment mQuickStartSeekBarFragment;
    private QuickStartInclineSeekBarFragment mQuickStartInclineSeekBarFragment;

    /**
     * True from the first start click until finishSport. It gates finishSport, the back
     * confirmation dialog and the heartbeat animation.
     */
    public boolean mIsRunning = false;

    /**
     * Latest SportData. Each ACTION_UPDATE_SPORT_INFO event replaces it, and it is handed to the
     * controller on start and on every level or incline change.
     */
    private SportData mSportData = new SportData();

    /**
     * Wall-clock time of the first start; 0 means the session has not started yet.
     */
    private long mStartTime = 0;

    private int levelMax = 0;//阻力最大等级
    private int inclineMax = 0;//坡度最大等级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }
        // Without a device the activity finishes before any layout is set, so quick-start mode is
        // never sent to the controller.
        if (mDevice == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_bike_quick_start);
        //切换模式并且设置设备在何界面
        BluetoothController.getInstance(null).setQuickStartMode(mDevice);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        this.setTitle(getString(R.string.quick_start_capital));
        //阻力最大等级
        levelMax = BluetoothController.getInstance(null).getBluetoothDeviceSetting().getMaxLevel();
        //坡度最大等级
        inclineMax = BluetoothController.getInstance(null).getBluetoothDeviceSetting().getMaxIncline();
        // Arguments for the information page: the maximum incline and whether the device name
        // matches the race bike string.
        Bundle bundle = new Bundle();
        bundle.putInt(BikeSportInformationFragment.TAG_MAX_INCLINE, inclineMax);
        if (mDevice.getDeviceName().equals(getString(R.string.race_bike))) {
            bundle.putBoolean(BikeSportInformationFragment.TAG_IS_RACE_BIKE, true);
        } else {
            bundle.putBoolean(BikeSportInformationFragment.TAG_IS_RACE_BIKE, false);
        }
        mStopWatchFragment = new StopWatchFragment();
        mBikeSportInformationFragment = new BikeSportInformationFragment();
        mBikeSportInformationFragment.setArguments(bundle);
        mFragmentList.add(mStopWatchFragment);
        mFragmentList.add(mBikeSportInformationFragment);

        // Both seekbar fragments are created even though only one is added, because initEvent sets
        // callbacks on both.
        mQuickStartSeekBarFragment = new QuickStartSeekBarFragment();
        mQuickStartInclineSeekBarFragment = new QuickStartInclineSeekBarFragment();

        //支持坡度的设备显示坡度和阻力进度条
        if (inclineMax > 0) {
            //坡度最大等级设置
            mQuickStartInclineSeekBarFragment.setInclineValue(inclineMax, 0);
            //阻力最大等级设置
            mQuickStartInclineSeekBarFragment.setLevelValue(levelMax, 1);
            // The incline fragment gets inclineMax and levelMax before it is added. With
            // inclineMax 0 the else branch adds the single resistance bar instead.
            getSupportFragmentManager().beginTransaction().add(R.id.mSeekBarLayout, mQuickStartInclineSeekBarFragment).commit();
        } else {
            //竞速车的进度条
            if (mDevice.getDeviceName().equals(getString(R.string.race_bike))) {
                // The race bike uses a fixed maximum of 8 with setIsChangeValue(false) in place of
                // the device's levelMax.
                mQuickStartSeekBarFragment.setMaxValue(8);
                mQuickStartSeekBarFragment.setIsChangeValue(false);

            } else {
                mQuickStartSeekBarFragment.setMaxValue(levelMax);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.mSeekBarLayout, mQuickStartSeekBarFragment).commit();
        }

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
        // With only two pages, a limit of 5 keeps both pages attached while either one is shown.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);
        //竞速车一直显示进度条
        if (mDevice.getDeviceName().equals(getString(R.string.race_bike))) {
            // The race bike shows its seekbar from the start. Other devices reveal it only when a
            // session starts.
            mSeekBarLayout.setVisibility(View.VISIBLE);
        } else {
            mSeekBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
        if (!mDevice.getDeviceName().equals(getString(R.string.race_bike))) {
            // The race bike's pause button gets no listener, so pausing works only for other
            // devices.
            mPauseButton.setOnClickListener(this);
        }
        mStopButton.setOnClickListener(this);
        mSaveSportDataButton.setOnClickListener(this);
        mQuickStartSeekBarFragment.setCallBack(new QuickStartSeekBarFragment.CallBack() {
            @Override
            public void onProgressChanged(int level) {
                // mSportData is read when the callback fires, so the most recent event data goes
                // to the controller with the new level.
                BluetoothController.getInstance(null).setLevel(level, mSportData);
            }
        });
        mQuickStartInclineSeekBarFragment.setCallBack(new QuickStartInclineSeekBarFragment.CallBack() {
            @Override
            public void onProgressLevelChanged(int level) {
                BluetoothController.getInstance(null).setLevel(level, mSportData);
            }

            @Override
            public void onProgressInclineChanged(int progress) {
                BluetoothController.getInstance(null).setIncline(progress, mSportData);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mStartButton:
                if (mDevice.getDeviceName().equals(getString(R.string.race_bike))) {
                    // For the race bike, start is disabled and dimmed instead of being swapped for
                    // pause, so this button cannot start a session again.
                    mStartButton.setEnabled(false);
                    mStartButton.setAlpha(0.6f);
                } else {
                    mStartButton.setVisibility(View.GONE);
                    mPauseButton.setVisibility(View.VISIBLE);
                    mSeekBarLayout.setVisibility(View.VISIBLE);
                }
                mIsRunning = true;
                // Only the first start stamps the time. For example, start at 1000 ms, pause, then
                // start again at 5000 ms: mStartTime stays 1000, so the result covers the whole
                // session.
                if (mStartTime <= 0) {
                    mStartTime = System.currentTimeMillis();
                }
                BluetoothController.getInstance(null).quickStart(mDevice, mSportData);
                break;
            case R.id.mPauseButton:
                // Pausing leaves mIsRunning true, so back still asks for confirmation and stop
                // still finishes the session.
                BluetoothController.getInstance(null).pauseSport();
                mStartButton.setVisibility(View.VISIBLE);
                mPauseButton.setVisibility(View.GONE);
                if (mDevice.getDeviceName().equals(getString(R.string.race_bike))) {
                    mSeekBarLayout.setVisibility(View.VISIBLE);
                } else {
                    mSeekBarLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.mStopButton:
            // Stop and save share one path. finishSport ignores the click unless a session was
            // started.
            case R.id.mSaveSportDataButton:
                finishSport(mSportData);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While a session runs, back opens a confirm dialog. OK stops the sport and closes the
        // screen without opening the result screen; cancel only dismisses the dialog.
        if (mIsRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.confirm));
            builder.setMessage(getString(R.string.determine_the_exits));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    BluetoothController.getInstance(null).stopSport();
                    BikeQuickStartActivity.this.finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.create().show();
            return;
        }
        super.onBackPressed();
    }

    /**
     * 跳转
     *
     * @param context  context
     * @param mDevice  mDevice
     */
    public static void actionStart(Context context, Device mDevice) {
        // The device goes in as a Serializable extra, which onCreate reads back with
        // getSerializableExtra.
        Intent intent = new Intent(context, BikeQuickStartActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, mDevice);
        context.startActivity(intent);
    }

    /**
     * 停止运动
     *
     * @param sportData 运动数据
     */
    public void finishSport(SportData sportData) {
        // Clearing mIsRunning first makes the finish run once: a stop click followed by an
        // auto-finished event opens the result screen a single time.
        if (this.mIsRunning) {
            this.mIsRunning = false;
            mSeekBarLayout.setVisibility(View.INVISIBLE);
            // The passed SportData is stamped in place with the start time, the current time as
            // end time and the device type before the controller is told to stop.
            sportData.setStartTime(mStartTime);
            sportData.setEndTime(System.currentTimeMillis());
            sportData.setEtype(mDevice.getDeviceType());
            BluetoothController.getInstance(null).stopSport();
            //骑行结果界面
            SportResultActivity.actionStart(mContext, mDevice, null, sportData);
            finish();
        }
    }

    private void initialize() {
        mViewPager = findViewById(R.id.mViewPager);
        mBottomLayout = findViewById(R.id.mBottomLayout);
        mStartButton = findViewById(R.id.mStartButton);
        mPauseButton = findViewById(R.id.mPauseButton);
        mStopButton = findViewById(R.id.mStopButton);
        mSaveSportDataButton = findViewById(R.id.mSaveSportDataButton);
        mSeekBarLayout = findViewById(R.id.mSeekBarLayout);
        mPageIndicator = findViewById(R.id.mPageIndicator);
        //不显示保存按钮
        if (mDevice.getDeviceName().equals(getString(R.string.race_bike))) {
            mSaveSportDataButton.setVisibility(View.GONE);
        } else {
            mSaveSportDataButton.setVisibility(View.GONE);
        }
    }

    //消息
    public void onEventMainThread(BluetoothEvent bluetoothEvent) {
        // Updates are shown before they are stored. The auto-finished action finishes with the
        // last stored data, not with data carried by that event.
        switch (bluetoothEvent.action) {
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO://运动数据更新
                updateView(bluetoothEvent.sportData);
                mSportData = bluetoothEvent.sportData;
                break;
            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED://运动结束
                finishSport(mSportData);
                break;
        }
    }

    private void updateView(SportData sportData) {
        if (sportData != null) {
            mStopWatchFragment.setTime(sportData.getTimeMinute(), sportData.getTimeSecond());
            mBikeSportInformationFragment.setSportData(null, sportData);
            // The heartbeat animation runs only while a session is running and the reported bpm is
            // non-zero. For example, a running session with bpm 0 stops it.
            if (!mIsRunning) {
                mBikeSportInformationFragment.stopBpmAnim();
            } else {
                if (sportData.getBmp() == 0) {
                    mBikeSportInformationFragment.stopBpmAnim();
                } else {
                    mBikeSportInformationFragment.startBpmAnim();
                }
            }
        }
    }
}
