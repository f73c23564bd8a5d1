/*
 * Runs a rowing-machine HRC session. At creation it sends the target time and heart rate to the
 * device, and three buttons then start, pause and stop the device while three swipeable pages show
 * live data. Live readings arrive as BluetoothEvent posts. onEventMainThread replaces mSportData
 * with each one, writes in the distance that a one-second Timer adds up from the stroke rate,
 * refreshes the pages and checks the time and distance targets. mIsRunning and mIsPaused are
 * shared with the Timer thread. finishSport is the only path to the result screen, and it acts
 * once per session because it clears mIsRunning first.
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
import com.evrera.e_health.fragment.CountDownStopWatchFragment;
import com.evrera.e_health.fragment.RowingMachineImageFragment;
import com.evrera.e_health.fragment.RowingMachineSportInformationFragment;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 划船器 HRC 运动模式
 */
public class RowingMachineSportsHrcStartActivity extends BaseActivity {

    //参数
    private final static String PARAM_DEVICE_INFO = "param_device_info";
    private final static String PARAM_SPORT_TARGET = "param_sport_target";

    //变量
    private Device mDevice;
    /**
     * Must be present in the launch intent, because onCreate reads its time and hrc with no null
     * check.
     */
    private SportTarget mSportTarget;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    private RowingMachineImageFragment mRowingMachineImageFragment;
    private CountDownStopWatchFragment mCountDownStopWatchFragment;
    private RowingMachineSportInformationFragment mRowingMachineSportInformationFragment;
    /**
     * True when the target time is above 0, meaning the device clock counts down and reaching zero
     * ends the session.
     */
    private boolean mIsCountDown = false;
    /**
     * Set by the first Start and cleared only by finishSport. Pause leaves it true, so Stop and
     * auto-finish still work after a pause.
     */
    public volatile boolean mIsRunning = false;
    /**
     * Set by Pause and cleared by Start, so the distance timer adds nothing while paused.
     */
    private volatile boolean mIsPaused = false;
    /**
     * Wall-clock milliseconds of the first Start. 0 means not started yet.
     */
    private long mStartTime = 0;
    /**
     * Replaced by each live update's object. It is volatile because the Timer thread reads its
     * stroke rate.
     */
    private volatile SportData mSportData = new SportData();

    //控件
    private ViewPager mViewPager;
    private ImageButton mStartButton;
    private ImageButton mPauseButton;
    private ImageButton mStopButton;
    private CirclePageIndicator mPageIndicator;

    //生命周期函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化Content View
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
            mSportTarget = (SportTarget) intent.getSerializableExtra(PARAM_SPORT_TARGET);
        }
        // For example, a target time of 0 gives no countdown, so the session ends only by Stop, a
        // device auto-finish or a reached distance target.
        mIsCountDown = mSportTarget.getTime() > 0;
        // The mode is sent before the layout is set, so it reaches the device even if the user
        // never presses Start.
        BluetoothController.getInstance(null).setHRCMode(mDevice, mSportTarget.getTime(), mSportTarget.getHrc());
        setContentView(R.layout.activity_rowing_machine_sports_hrc_start);

        // The distance task runs every 1000 ms on the Timer's own thread from creation on. It only
        // adds distance while mIsRunning is true and the session is not paused.
        distanceCalTimer.schedule(calDistanceTimerTask,0,1000);

    }

    //初始化控件
    @Override
    protected void findView() {
        initialize();
    }

    //初始化控件的值
    @Override
    protected void initView() {
        setTitle(getString(R.string.hrc_capital));
        mRowingMachineImageFragment = new RowingMachineImageFragment();
        mCountDownStopWatchFragment = new CountDownStopWatchFragment();
        mRowingMachineSportInformationFragment = new RowingMachineSportInformationFragment();
        mFragmentList.add(mRowingMachineImageFragment);
        mFragmentList.add(mCountDownStopWatchFragment);
        mFragmentList.add(mRowingMachineSportInformationFragment);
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
        // A limit of 5 exceeds the three pages, so every page stays created and updateView can
        // reach all three fragments while they are off screen.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);
        mCountDownStopWatchFragment.setThr(mSportTarget.getHrc());
    }

    //初始化控件事件
    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {

        // Stops the one-second task. Without this, the Timer thread keeps running after the screen
        // is gone.
        distanceCalTimer.cancel();
        super.onDestroy();

    }

    //控件点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mPauseButton:
                // Only this flag changes on Pause. mIsRunning stays true, so the distance task's
                // pause check is what stops the distance from growing.
                mIsPaused = true;
                mRowingMachineImageFragment.stop();
                BluetoothController.getInstance(null).pauseSport();
                mStartButton.setVisibility(View.VISIBLE);
                mPauseButton.setVisibility(View.GONE);
                break;
            case R.id.mStartButton:
                // The device is started with the current data object: the empty one before any
                // update, or the latest live one on resume.
                BluetoothController.getInstance(null).quickStart(mDevice, mSportData);
                mStartButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.VISIBLE);
                mIsRunning = true;
                mIsPaused = false;
                // The first Start records the time. A later Start after a pause sees a positive
                // value and keeps it, so the duration spans the pauses.
                if (mStartTime <= 0) {
                    mStartTime = System.currentTimeMillis();
                }
                break;
            case R.id.mStopButton:
                finishSport(mSportData);
                break;
        }
    }

    /**
     * 运动结束
     */
    public void finishSport(SportData sportData) {
        // Clearing the flag first turns repeat calls into no-ops, for example when the time and
        // distance checks in calculateTime both hit on the same update. Before the first Start,
        // Stop does nothing.
        if (mIsRunning) {
            mIsRunning = false;
            sportData.setStartTime(mStartTime);
            sportData.setEndTime(System.currentTimeMillis());
            sportData.setEtype(mDevice.getDeviceType());
            BluetoothController.getInstance(null).stopSport();
            SportResultActivity.actionStart(mContext, mDevice, mSportTarget, sportData);
            finish();
        }
    }

    //eventBus
    public void onEventMainThread(BluetoothEvent event) {
        switch (event.action) {
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO:
                //实时运动数据
                mSportData = event.sportData;
                mSportData.setDistance(mDistance);
                // event.sportData and mSportData are the same object here, so the pages and target
                // checks see the timer distance, not the device one.
                updateView(event.sportData);
                calculateTime(event.sportData);
                break;
            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED:
                //设备停止
                if (mIsRunning) {
                    // A device stop during a session goes through finishSport with the last live
                    // data. Before Start, only a toast is shown.
                    finishSport(mSportData);
                } else {
                    showToastMessage(getString(R.string.sport_not_start));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 倒计时
     *
     * @param sportData
     */
    private void calculateTime(SportData sportData) {
        if (!mIsRunning) {
            return;
        }
        if (sportData != null) {
            // Both parts of the device clock at or below 0 mean the countdown ran out. For
            // example, 0 min 0 s ends the session, while 0 min 1 s does not.
            if (mIsCountDown && sportData.getTimeSecond() <= 0 && sportData.getTimeMinute() <= 0) {
                finishSport(mSportData);
            }
            if (mSportTarget != null) {
                // A target distance of 0 turns this check off. The distance compared is the Timer
                // total written in by onEventMainThread.
                if (mSportTarget.getDistance() > 0 && sportData.getDistance() >= mSportTarget.getDistance()) {
                    finishSport(mSportData);
                }
            }
        }
    }

    /**
     * 更新界面
     *
     * @param sportData
     */
    private void updateView(SportData sportData) {
        if (sportData != null) {
            mRowingMachineImageFragment.setStrokes(mSportData.getStrokes());
            mRowingMachineSportInformationFragment.setSportData(mSportTarget, sportData);
            mCountDownStopWatchFragment.setTime(sportData.getTimeMinute(), sportData.getTimeSecond());
            mCountDownStopWatchFragment.setBpm(sportData.getBmp());
            // Since Pause keeps mIsRunning true, this branch covers only updates that arrive
            // before the first Start or after finishSport.
            if (!mIsRunning) {
                //暂停
                mRowingMachineImageFragment.stop();
                mRowingMachineSportInformationFragment.stopBpmAnim();
            } else {
                // The rowing animation follows the stroke rate and the bpm animation follows the
                // heart rate, and each one stops at 0.
                if (sportData.getSpm() == 0) {
                    mRowingMachineImageFragment.stop();
                } else {
                    mRowingMachineImageFragment.start();
                }
                if (sportData.getBmp() == 0) {
                    mRowingMachineSportInformationFragment.stopBpmAnim();
                } else {
                    mRowingMachineSportInformationFragment.startBpmAnim();
                }
            }
        }
    }

    /**
     * Running total that only the Timer thread adds to. onEventMainThread copies it into each live
     * update.
     */
    private volatile double mDistance = 0;

    Timer distanceCalTimer = new Timer();
    TimerTask calDistanceTimerTask = new TimerTask() {
        @Override
        public void run() {
            distancePerSecond();
        }
    };

    //每秒根据桨频累加距离
    private void distancePerSecond() {
        // Before the first Start and while paused, the total stays as it is.
        if (!mIsRunning || mIsPaused)
            return;
        if (mSportData != null) {
            // Each tick scales the stroke rate by 160 and divides it by 60, 100 and 1000. For
            // example, 30 spm adds 30*160/60/100/1000 = 0.0008.
            double d = mSportData.getSpm() * 160.0 / 60.0 / 100.0 / 1000.0;
            mDistance += d;
            L.e("mDistance: " + mDistance);
        }
    }

    //返回键
    @Override
    public void onBackPressed() {

        // While running, leaving asks first. Confirming stops the device and closes the screen
        // without finishSport, so no result screen opens.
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

    //初始化控件
    private void initialize() {
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mStartButton = (ImageButton) findViewById(R.id.mStartButton);
        mPauseButton = (ImageButton) findViewById(R.id.mPauseButton);
        mStopButton = (ImageButton) findViewById(R.id.mStopButton);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);
    }

    /**
     * 启动方法
     *
     * @param context
     * @param device
     * @param sportTarget
     */
    public static void actionStart(Context context, Device device, SportTarget sportTarget) {
        Intent intent = new Intent(context, RowingMachineSportsHrcStartActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        intent.putExtra(PARAM_SPORT_TARGET, sportTarget);
        context.startActivity(intent);
    }

}
