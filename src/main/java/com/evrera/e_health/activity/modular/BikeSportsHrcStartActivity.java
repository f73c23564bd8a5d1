/*
 * Runs a heart-rate-controlled bike session: onCreate reads the device and an optional target from
 * the Intent, builds the layout and starts the session at once. initView fills a two-page pager
 * (stopwatch with heart-rate target, then bike information) and puts a level seek bar in its own
 * container. Each Bluetooth update is stored as the latest SportData, pushed to both pages and
 * checked against the count-down and distance targets. Stop, device auto-finish or a reached
 * target all go through finishSport, which stamps times, stops the device, opens the result screen
 * and closes this screen; back press while running asks first and closes without a result.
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
import android.widget.ImageView;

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
import com.evrera.e_health.fragment.CountDownStopWatchFragment;
import com.evrera.e_health.fragment.QuickStartInclineSeekBarFragment;
import com.evrera.e_health.fragment.QuickStartSeekBarFragment;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 心率控制单车运动
 */
public class BikeSportsHrcStartActivity extends BaseActivity {
    /**
     * Intent传递的数据
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    /**
     * Extra keys shared by actionStart, which writes them, and onCreate, which reads them back as
     * Serializable values.
     */
    private static final String PARAM_SPORT_TARGET = "param_sport_target";

    /**
     * Intent数据
     */
    private Device mDevice;
    /**
     * May be null: onCreate, initView and calculateTime check it before reading it, and other uses
     * only pass it on.
     */
    private SportTarget mSportTarget;

    /**
     * 注册控件对象
     */
    private ViewPager mViewPager;
    private ImageView mStartButton;
    private ImageView mPauseButton;
    private ImageView mStopButton;

    private CirclePageIndicator mPageIndicator;
    /**
     * Holds the level seek bar fragment; shown by startSport and hidden on pause and on finish.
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
    private CountDownStopWatchFragment mCountDownStopWatchFragment;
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

    /**
     * Maximum level from the device setting, used as the seek bar range for bikes that are not the
     * race bike.
     */
    private int levelMax = 0;
    private int inclineMax = 0;

    /**
     * Latest sample from the device, replaced on each update event; it starts as an empty object
     * so Stop before any update still has data to stamp.
     */
    private SportData mSportData = new SportData();

    /**
     * Time of the last accepted start; starting at 0 means the first call is never rejected by the
     * one-second check.
     */
    private long lastStartPressTime = 0;


    /**
     * Passes the device and target as Serializable extras so onCreate can cast them back.
     */
    public static void actionStart(Context mContext, Device device, SportTarget sportTarget){
        Intent intent = new Intent(mContext, BikeSportsHrcStartActivity.class);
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

        // Without a device the screen closes before any layout, since initView, startSport and
        // finishSport all use mDevice.
        if(mDevice == null){
            finish();
            return;
        }

        if(mSportTarget != null) {
            // For example a target time of 0 leaves mIsCountDown false, so only a distance target
            // or the device can end the session.
            mIsCountDown = mSportTarget.getTime() > 0;
        }

        setContentView(R.layout.activity_bike_sports_hrc_start);
        // The session starts as soon as the screen opens; startSport touches the buttons and seek
        // bar container, so those views must already be bound when it runs.
        startSport();
    }


    /**
     * Set by the first startSport and cleared only by finishSport; pausing leaves it true, so a
     * paused session still counts as running for Stop, back press and auto-finish.
     */
    public boolean mIsRunning = false;


    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.hrc_capital));

        // Both maxima come from the device setting held by BluetoothController; inclineMax only
        // goes to the information page through its arguments.
        levelMax = BluetoothController.getInstance(null).getBluetoothDeviceSetting().getMaxLevel();
        inclineMax = BluetoothController.getInstance(null).getBluetoothDeviceSetting().getMaxIncline();


        Bundle mBundle = new Bundle();
        mBundle.putInt(BikeSportInformationFragment.TAG_MAX_INCLINE, inclineMax);
        // The race bike is detected by comparing the device name with a string resource; the same
        // test below picks the seek bar range.
        if (mDevice.getDeviceName().equals(getString(R.string.race_bike))) {
            mBundle.putBoolean(BikeSportInformationFragment.TAG_IS_RACE_BIKE, true);
        } else {
            mBundle.putBoolean(BikeSportInformationFragment.TAG_IS_RACE_BIKE, false);
        }

        mCountDownStopWatchFragment = new CountDownStopWatchFragment();
        mBikeSportInformationFragment = new BikeSportInformationFragment();

        mBikeSportInformationFragment.setArguments(mBundle);

        mFragmentList.add(mCountDownStopWatchFragment);
        mFragmentList.add(mBikeSportInformationFragment);


        mQuickStartSeekBarFragment = new QuickStartSeekBarFragment();
        mQuickStartInclineSeekBarFragment = new QuickStartInclineSeekBarFragment();
        if (mDevice.getDeviceName().equals(getString(R.string.race_bike))) {
            // The race bike gets a fixed maximum of 8 rather than the device's levelMax.
            mQuickStartSeekBarFragment.setMaxValue(8);
        } else {
            mQuickStartSeekBarFragment.setMaxValue(levelMax);
        }

        mQuickStartSeekBarFragment.setIsChangeValue(false);


        // The seek bar fragment lives in its own container outside the pager, so showing or hiding
        // mSeekBarLayout shows or hides it as a whole.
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

        // A limit above the two pages keeps both pages attached, so updateView can push data to
        // the page that is not on screen.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mFragmentPagerAdapter);

        // The indicator is bound after the adapter is set, because it reads its page count from
        // the pager.
        mPageIndicator.setViewPager(mViewPager);

        if(mSportTarget != null) {
            // The stopwatch page gets the target heart rate only when a target was passed.
            mCountDownStopWatchFragment.setThr(mSportTarget.getHrc());
        }
    }

    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
    }

    private void startSport() {
        // Rejects repeat presses within one second: a start at 5000 ms after one at 4500 ms gives
        // 500, below 1000, and is ignored.
        if(System.currentTimeMillis() - lastStartPressTime < 1000){
            return;
        }

        lastStartPressTime = System.currentTimeMillis();

        // Tells the device to start or resume, passing the latest sample.
        BluetoothController.getInstance(null).quickStart(mDevice, mSportData);

        mStartButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.VISIBLE);
        mSeekBarLayout.setVisibility(View.VISIBLE);

        mIsRunning = true;

        // Only the first start sets mStartTime, so the recorded span includes pauses: start at
        // 1000 ms, pause, resume at 61000 ms, and mStartTime stays 1000.
        if(mStartTime <= 0) {
            mStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Pauses the device and swaps the buttons back; mIsRunning is not changed here.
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
                // Stop finishes with the newest sample stored by the update handler.
                finishSport(mSportData);
                break;
        }
    }

    /**
     * 结束运动
     */
    public void finishSport(SportData sportData){
        // Guards against finishing twice: the flag is cleared first, so when calculateTime sees
        // both the time and distance target met, its second call does nothing.
        if(mIsRunning){
            mIsRunning = false;

            // The span runs from the first start to now, and the device type goes with the data to
            // the result screen.
            sportData.setStartTime(mStartTime);
            sportData.setEndTime(System.currentTimeMillis());
            sportData.setEtype(mDevice.getDeviceType());

            BluetoothController.getInstance(null).stopSport();

            mSeekBarLayout.setVisibility(View.INVISIBLE);

            // Opens the result screen with device, target and data, then closes this screen so
            // Back does not return to a finished session.
            SportResultActivity.actionStart(mContext, mDevice, mSportTarget, sportData);
            finish();
        }
    }


    private void initialize() {
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mStartButton = (ImageView) findViewById(R.id.mStartButton);
        mPauseButton = (ImageView) findViewById(R.id.mPauseButton);
        mStopButton = (ImageView) findViewById(R.id.mStopButton);

        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);
        mSeekBarLayout = (FrameLayout) findViewById(R.id.mSeekBarLayout);

    }

    /**
     * Handler for BluetoothEvent on the main thread; updates refresh the pages and then check for
     * the end of the session.
     */
    public void onEventMainThread(BluetoothEvent event){
        switch (event.action) {
            // 运动数据
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO:
                // Stored before the checks so any finishSport they trigger stamps this newest
                // sample.
                mSportData = event.sportData;
                updateView(event.sportData);
                calculateTime(event.sportData);
                break;
            // 设备结束运动
            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED:
                // A device-side finish ends the session only while running; otherwise the user
                // gets a not-started message.
                if(mIsRunning) {
                    L.e("----------Time end");
                    finishSport(mSportData);
                }else{
                    L.e("---------Distance end");
                    showToastMessage(getString(R.string.sport_not_start));
                }
                break;
        }
    }

    private void calculateTime(SportData sportData){
        if(!mIsRunning){
            return;
        }

        if(sportData != null) {
            //检测运动结束
            if (mIsCountDown) {
                // Both parts must be at or below zero: 0 min 0 s ends the session, while 0 min 1 s
                // keeps it going.
                if (sportData.getTimeSecond() <= 0 && sportData.getTimeMinute() <= 0) {
                    finishSport(mSportData);
                }
            }

            // A distance target of 0 turns this check off; with a target of 5 a sample reading 5
            // or more ends the session.
            if (mSportTarget != null && mSportTarget.getDistance() > 0 && sportData.getDistance() >= mSportTarget.getDistance()) {
                finishSport(mSportData);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // While running, Back asks for confirmation; OK stops the device and closes without a
        // result screen, and Cancel keeps the session going.
        if(mIsRunning) {
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
            mAlertDialog.setTitle(getString(R.string.confirm));
            mAlertDialog.setMessage(getString(R.string.determine_the_exits));
            mAlertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BluetoothController.getInstance(null).stopSport();
                    BikeSportsHrcStartActivity.this.finish();
                }
            });
            mAlertDialog.setNegativeButton(getString(R.string.cancel), null);
            mAlertDialog.create().show();
        }else{
            super.onBackPressed();
        }
    }


    /**
     * 更新页面
     *
     * @param sportData 运动数据
     */
    private void updateView(SportData sportData) {
        if (sportData != null) {
            mBikeSportInformationFragment.setSportData(mSportTarget, sportData);
            mCountDownStopWatchFragment.setTime(sportData.getTimeMinute(), sportData.getTimeSecond());
            mCountDownStopWatchFragment.setBpm(sportData.getBmp());

            // The heart-rate animation runs only while the session is running and the sample
            // reports a non-zero bpm value.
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
