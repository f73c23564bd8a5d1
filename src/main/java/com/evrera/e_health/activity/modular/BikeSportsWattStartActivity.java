/*
 * Runs a power-controlled bike session that mirrors the heart-rate screen but shows a watt
 * stopwatch page in place of the heart-rate one. onCreate reads the device and target from the
 * Intent, sets the count-down flag from the target, builds the layout and starts the session at
 * once. Each Bluetooth update becomes the latest SportData, is pushed to both pager pages and is
 * checked against the time and distance targets. Stop, device auto-finish or a met target all go
 * through finishSport, which stops the device, stamps times, opens the result screen and closes
 * this one.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.houwei.view.CirclePageIndicator;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SportResultActivity;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.fragment.BikeSportInformationFragment;
import com.evrera.e_health.fragment.QuickStartInclineSeekBarFragment;
import com.evrera.e_health.fragment.QuickStartSeekBarFragment;
import com.evrera.e_health.fragment.WattStopwatchFragment;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 功率控制单车运动
 */
public class BikeSportsWattStartActivity extends BaseActivity {
    /**
     * Intent传递的数据
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    /**
     * Extra keys written by actionStart and read back in onCreate.
     */
    private static final String PARAM_SPORT_TARGET = "param_sport_target";

    /**
     * Intent数据
     */
    private Device mDevice;
    /**
     * Read without a null check in onCreate and initView, so callers must always pass a target.
     */
    private SportTarget mSportTarget;

    /**
     * 注册控件对象
     */
    private ViewPager mViewPager;
    private ImageButton mStartButton;
    private ImageButton mPauseButton;
    private ImageButton mStopButton;

    private CirclePageIndicator mPageIndicator;
    /**
     * Container for the level seek bar, visible only between start and pause or finish.
     */
    private FrameLayout mSeekBarLayout;

    /**
     * Fragment列表
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();

    /**
     * adapter
     */
    private FragmentPagerAdapter mFragmentPagerAdapter;

    /**
     * 显示的Fragment
     */
    private WattStopwatchFragment mWattStopwatchFragment;
    private BikeSportInformationFragment mBikeSportInformationFragment;

    private QuickStartSeekBarFragment         mQuickStartSeekBarFragment;
    private QuickStartInclineSeekBarFragment  mQuickStartInclineSeekBarFragment;

    /**
     * 是否为倒计时运动
     */
    private boolean mIsCountDown = false;

    /**
     * 开始运动时间(总开始计时间,不受暂停运动影响)
     */
    private long mStartTime = 0;

    private int levelMax = 0;
    private int inclineMax = 0;

    /**
     * Latest device sample; an empty object until the first update, so Stop before any data still
     * has something to stamp.
     */
    private SportData mSportData = new SportData();

    /**
     * Device and target travel as Serializable extras and are cast back in onCreate.
     */
    public static void actionStart(Context mContext, Device device, SportTarget sportTarget){
        Intent intent = new Intent(mContext, BikeSportsWattStartActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        intent.putExtra(PARAM_SPORT_TARGET, sportTarget);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
            mSportTarget = (SportTarget) intent.getSerializableExtra(PARAM_SPORT_TARGET);
        }

        // The target's time decides between count-down and open timing; a time of 0 leaves only
        // the distance target or the device to end the session.
        mIsCountDown = mSportTarget.getTime() > 0;
        setContentView(R.layout.activity_bike_sports_watt_start);
        // The session starts right after the layout is set, so the button and container fields
        // must be bound by then.
        startSport();
    }


    /**
     * True from the first start until finishSport; pausing does not clear it.
     */
    public boolean mIsRunning = false;


    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.watt_capital));

        // Device-setting maxima: levelMax sizes the seek bar for non-race bikes and inclineMax
        // goes to the information page.
        levelMax = BluetoothController.getInstance(null).getBluetoothDeviceSetting().getMaxLevel();
        inclineMax = BluetoothController.getInstance(null).getBluetoothDeviceSetting().getMaxIncline();


        Bundle mBundle = new Bundle();
        mBundle.putInt(BikeSportInformationFragment.TAG_MAX_INCLINE, inclineMax);
        // Race-bike detection compares the device name with a string resource; the same test picks
        // a fixed seek bar maximum of 8 below.
        if (mDevice.getDeviceName().equals(getString(R.string.race_bike))) {
            mBundle.putBoolean(BikeSportInformationFragment.TAG_IS_RACE_BIKE, true);
        } else {
            mBundle.putBoolean(BikeSportInformationFragment.TAG_IS_RACE_BIKE, false);
        }

        mWattStopwatchFragment = new WattStopwatchFragment();
        mBikeSportInformationFragment = new BikeSportInformationFragment();

        mBikeSportInformationFragment.setArguments(mBundle);

        mFragmentList.add(mWattStopwatchFragment);
        mFragmentList.add(mBikeSportInformationFragment);


        mQuickStartSeekBarFragment = new QuickStartSeekBarFragment();
        mQuickStartInclineSeekBarFragment = new QuickStartInclineSeekBarFragment();
        if (mDevice.getDeviceName().equals(getString(R.string.race_bike))) {
            mQuickStartSeekBarFragment.setMaxValue(8);
        } else {
            mQuickStartSeekBarFragment.setMaxValue(levelMax);
        }

        mQuickStartSeekBarFragment.setIsChangeValue(false);


        // The seek bar fragment goes into its own container rather than the pager.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.mSeekBarLayout, mQuickStartSeekBarFragment)
                .commit();

        //设置适配器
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

        // With only two pages this limit keeps both attached, so updates reach the hidden page
        // too.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mFragmentPagerAdapter);

        mPageIndicator.setViewPager(mViewPager);

        // Shows the target power until the first update replaces it with the live value in
        // updateView.
        mWattStopwatchFragment.setWatt(mSportTarget.getWatt());
    }

    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
    }

    /**
     * Time of the last accepted start; 0 lets the first call through the one-second check.
     */
    private long lastStartPressTime = 0;

    private void startSport() {
        // For example a press 700 ms after the last accepted one is ignored.
        if(System.currentTimeMillis() - lastStartPressTime < 1000){
            return;
        }

        lastStartPressTime = System.currentTimeMillis();

        BluetoothController.getInstance(null).quickStart(mDevice, mSportData);


        mStartButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.VISIBLE);
        mSeekBarLayout.setVisibility(View.VISIBLE);

        mIsRunning = true;

        // Only the first start sets mStartTime, so the saved span covers pauses as well.
        if(mStartTime <= 0) {
            mStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Pauses the device and restores the start button; the session still counts as running.
     */
    private void pauseSport() {
        BluetoothController.getInstance(null).pauseSport();

        mStartButton.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.GONE);
        mSeekBarLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mStartButton:
                startSport();
                break;
            case R.id.mPauseButton:
                pauseSport();
                break;
            case R.id.mStopButton:
                finishSport(mSportData);
                break;
        }
    }

    /**
     * 结束运动
     */
    public void finishSport(SportData sportData){
        // Runs once per session: the second of two back-to-back calls from calculateTime finds
        // mIsRunning already false.
        if(mIsRunning){

            // The device is stopped before the data is stamped and the result screen opens.
            BluetoothController.getInstance(null).stopSport();

            mSeekBarLayout.setVisibility(View.INVISIBLE);

            mIsRunning = false;

            sportData.setStartTime(mStartTime);
            sportData.setEndTime(System.currentTimeMillis());
            sportData.setEtype(mDevice.getDeviceType());

            // Hands off to the result screen and closes this one so Back does not reopen the
            // finished session.
            SportResultActivity.actionStart(mContext, mDevice, mSportTarget, sportData);
            finish();
        }
    }


    private void initialize() {
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mStartButton = (ImageButton) findViewById(R.id.mStartButton);
        mPauseButton = (ImageButton) findViewById(R.id.mPauseButton);
        mStopButton = (ImageButton) findViewById(R.id.mStopButton);

        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);
        mSeekBarLayout = (FrameLayout) findViewById(R.id.mSeekBarLayout);

    }

    /**
     * Main-thread handler for Bluetooth events: store the sample, refresh the pages, then test the
     * end conditions.
     */
    public void onEventMainThread(BluetoothEvent event){
        switch (event.action) {
            // 运动数据
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO:
                // Stored first so a finishSport triggered just below reports this sample.
                mSportData = event.sportData;
                updateView(event.sportData);
                calculateTime(event.sportData);
                break;
            // 设备结束运动
            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED:
                // An auto-finish while not running only shows the not-started message.
                if(mIsRunning) {
                    finishSport(mSportData);
                }else{
                    showToastMessage(getString(R.string.sport_not_start));
                }
                break;
        }
    }

    private void calculateTime(SportData sportData) {
        if(!mIsRunning){
            return;
        }

        if(sportData != null) {
            //检测运动结束
            if (mIsCountDown) {
                // Ends only when minutes and seconds are both at or below zero, so 0 min 1 s still
                // runs.
                if (sportData.getTimeSecond() <= 0 && sportData.getTimeMinute() <= 0) {
                    L.e("----------Time end");
                    finishSport(mSportData);
                }
            }

            // A target distance above 0 is needed; with 3 as target a sample reading 3 or more
            // ends the session.
            if (mSportTarget != null && mSportTarget.getDistance() > 0 && sportData.getDistance() >= mSportTarget.getDistance()) {
                L.e("---------Distance end");
                finishSport(mSportData);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While running, Back shows a confirm dialog; OK stops the device and closes without
        // results, and Cancel does nothing.
        if(mIsRunning) {
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
            mAlertDialog.setTitle(getString(R.string.confirm));
            mAlertDialog.setMessage(getString(R.string.determine_the_exits));
            mAlertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BluetoothController.getInstance(null).stopSport();
                    BikeSportsWattStartActivity.this.finish();
                }
            });
            mAlertDialog.setNegativeButton(getString(R.string.cancel), null);
            mAlertDialog.create().show();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * 更新Activity
     *
     * @param sportData 运动数据
     */
    private void updateView(SportData sportData) {
        if (sportData != null) {
            mBikeSportInformationFragment.setSportData(mSportTarget, sportData);
            mWattStopwatchFragment.setTime(sportData.getTimeMinute(), sportData.getTimeSecond());
            // The watt page shows the live power from each sample.
            mWattStopwatchFragment.setWatt(sportData.getWatt());

            // The heart-rate animation plays only while running and when bpm is non-zero.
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
