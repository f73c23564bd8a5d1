/*
 * Runs a chosen training program on a bike device. It shows program and live sport data on two
 * pager pages, drives start, pause and stop through BluetoothController, and steps the device
 * level through the program's segments as time passes. Each BluetoothEvent update replaces
 * mSportData, refreshes the views, checks whether a time, distance or calorie target has been
 * reached, and then picks the current program segment. mIsRunning is the shared gate: the first
 * Start sets it, finishSport clears it, and once cleared it stops both the target checks and
 * segment changes. finishSport records start and end times, stops the device and opens the result
 * screen.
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
import com.evrera.e_health.entity.Program;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.fragment.BikeSportInformationFragment;
import com.evrera.e_health.fragment.ProgramInformationFragment;
import com.evrera.e_health.fragment.QuickStartInclineSeekBarFragment;
import com.evrera.e_health.fragment.QuickStartSeekBarFragment;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.L;

import java.util.ArrayList;
import java.util.List;

public class BikeProgramStartActivity extends BaseActivity {

    /** 设备信息（包含设备类型） */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    /**
     * 当前训练计划的信息
     */
    private static final String PARAM_PROGRAM_INFO = "param_program_info";
    /**
     * 当前运动模式的运动设定
     */
    private static final String PARAM_SPORT_TARGET = "param_sport_target";

    private Device mDevice;
    private Program mProgram;

    private ImageButton mStartButton;
    private ImageButton mPauseButton;
    private ImageButton mStopButton;
    private ViewPager mViewPager;

    private FrameLayout mSeekBarLayout;

    private CirclePageIndicator mPageIndicator;
    private ProgramInformationFragment mProgramInformationFragment;
    private BikeSportInformationFragment mBikeSportInformationFragment;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();

    private QuickStartSeekBarFragment mQuickStartSeekBarFragment;
    private QuickStartInclineSeekBarFragment mQuickStartInclineSeekBarFragment;


    /**
     * Read from the intent; a positive time selects countdown mode, and a distance or calorie
     * value above zero acts as an extra finish condition.
     */
    private SportTarget mSportTarget;
    /**
     * 是否是倒计时类型
     */
    private boolean mIsCountDown = false;
    /**
     * 是否正在运行
     */
    public boolean mIsRunning = false;
    /**
     * 开始时间
     */
    private long mStartTime = 0L;

    /**
     * Read once in initView from the device settings; levelMax bounds the level seek bar except on
     * a race bike, and inclineMax is handed to the sport-information page.
     */
    private int levelMax = 0;
    private int inclineMax = 0;


    /**
     * Latest data received from the device; replaced on each update event and used by Start, Stop
     * and the auto-finish event.
     */
    private SportData mSportData = new SportData();

    /**
     * Length of one program segment in milliseconds, fixed in onCreate.
     */
    private long mProgramTimeStep = 0;
    /**
     * Index of the segment whose level was last sent; -1 means none yet, so the first update while
     * running always sends a level.
     */
    private int mProgramIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
            mSportTarget = (SportTarget) intent.getSerializableExtra(PARAM_SPORT_TARGET);
            mProgram = (Program) intent.getSerializableExtra(PARAM_PROGRAM_INFO);
        }

        // A zero or negative time target means an open-ended session counted upward.
        mIsCountDown = mSportTarget.getTime() > 0;

        if(mIsCountDown) {
            // The target time is cut into 16 equal segments using integer math, e.g. 32 minutes
            // gives 32 * 60 * 1000 / 16 = 120000 ms per segment.
            mProgramTimeStep = mSportTarget.getTime() * 60 * 1000 / 16;
        }else {
            // Without a time target each segment lasts one minute, and calculateProgram wraps the
            // index back around the program data.
            mProgramTimeStep = 60 * 1000;
        }

        setContentView(R.layout.activity_bike_program_start);
    }

    /**
     * 查找/绑定 界面上的各个元素
     */
    @Override
    protected void findView() {
        initialize();
    }

    /**
     * 初始化 界面上的各个元素
     */
    @Override
    protected void initView() {
        // 设置标题
        setTitle(getString(R.string.program));

        levelMax = BluetoothController.getInstance(null).getBluetoothDeviceSetting().getMaxLevel();
        inclineMax = BluetoothController.getInstance(null).getBluetoothDeviceSetting().getMaxIncline();

        Bundle inclineArgumentsBundle = new Bundle();
        inclineArgumentsBundle.putInt(BikeSportInformationFragment.TAG_MAX_INCLINE, inclineMax);
        // The race-bike case is chosen by comparing the device name with a string resource.
        if (mDevice.getDeviceName().equals(getString(R.string.race_bike))) {
            inclineArgumentsBundle.putBoolean(BikeSportInformationFragment.TAG_IS_RACE_BIKE, true);
        }else {
            inclineArgumentsBundle.putBoolean(BikeSportInformationFragment.TAG_IS_RACE_BIKE, false);
        }

        mProgramInformationFragment = new ProgramInformationFragment();
        mBikeSportInformationFragment = new BikeSportInformationFragment();
        mBikeSportInformationFragment.setArguments(inclineArgumentsBundle);

        mFragmentList.add(mProgramInformationFragment);
        mFragmentList.add(mBikeSportInformationFragment);

        mQuickStartSeekBarFragment = new QuickStartSeekBarFragment();
        mQuickStartInclineSeekBarFragment = new QuickStartInclineSeekBarFragment();


        if (mDevice.getDeviceName().equals(getString(R.string.race_bike))) {
            // A race bike gets a fixed seek bar range of 8 instead of the device's maximum level.
            mQuickStartSeekBarFragment.setMaxValue(8);
        }else {
            mQuickStartSeekBarFragment.setMaxValue(levelMax);
        }

        mQuickStartSeekBarFragment.setIsChangeValue(false);

        // The seek bar fragment lives in its own container outside the pager; the container is
        // shown only after Start and hidden on pause and finish.
        getSupportFragmentManager().beginTransaction().add(R.id.mSeekBarLayout, mQuickStartSeekBarFragment).commit();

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

        // With two pages, a limit of 5 keeps both fragments alive so updateView can push data to
        // either one.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);

        // Before any data arrives, shows the target time with zero seconds and the full program
        // profile.
        mProgramInformationFragment.setTime(mSportTarget.getTime(), 0);
        mProgramInformationFragment.setProgramData(mProgram.getProgramData());
    }

    /**
     * 初始化 界面上的各个元素的事件
     */
    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mStartButton:
                // 开始运动
                mPauseButton.setVisibility(View.VISIBLE);
                mStartButton.setVisibility(View.GONE);
                mSeekBarLayout.setVisibility(View.VISIBLE);

                // Both first start and resume use the same call with the latest stored data.
                BluetoothController.getInstance(null).quickStart(mDevice, mSportData);

                mIsRunning = true;

                // Only the first Start records the start time, so resuming after a pause keeps the
                // session's original start.
                if(mStartTime == 0) {
                    mStartTime = System.currentTimeMillis();
                }
                break;
            case R.id.mPauseButton:
                // 暂停运动
                mPauseButton.setVisibility(View.GONE);
                mStartButton.setVisibility(View.VISIBLE);
                mSeekBarLayout.setVisibility(View.INVISIBLE);

                // Pause leaves mIsRunning true, so data updates, target checks and the back-press
                // confirmation still apply while paused.
                BluetoothController.getInstance(null).pauseSport();
                break;
            case R.id.mStopButton:
                // 停止运动
				finishSport(mSportData);
                break;
            default:
                break;
        }
    }

    /**
     * 运动结束
     */
    public void finishSport(SportData sportData) {

        // The flag makes finishing happen once: after the first call, later calls from other
        // target checks, the stop button or an auto-finish event do nothing.
        if(mIsRunning) {
            mIsRunning = false;

            // Start and end are wall-clock milliseconds, so the span includes any paused time.
            sportData.setStartTime(mStartTime);
            sportData.setEndTime(System.currentTimeMillis());
            sportData.setEtype(mDevice.getDeviceType());

            BluetoothController.getInstance(null).stopSport();

            mSeekBarLayout.setVisibility(View.INVISIBLE);

            // 当前运动结束
            // 跳转到结果页面
            SportResultActivity.actionStart(mContext, mDevice, mSportTarget, sportData);

            // Closing this screen after launching the result screen means going back from the
            // results does not return here.
            BikeProgramStartActivity.this.finish();
        }
    }

    /**
     * Ends the session when any active target is met: the countdown reaching 0:00, the distance
     * reaching its target, or the calories reaching theirs. Each check may call finishSport, but
     * only the first call takes effect because it clears mIsRunning.
     */
    private void calculateTime(SportData sportData) {
        if(!mIsRunning) {
            return;
        }

        if(sportData != null) {
            if(mIsCountDown) {
                // 倒计时运动
                // 如果运动时间变成 0
                if(sportData.getTimeSecond() <= 0 && sportData.getTimeMinute() <= 0) {
                    finishSport(sportData);
                }
            }

            if(mSportTarget != null) {
                // A target of zero or less counts as not set and never ends the session.
                if (mSportTarget.getDistance() > 0) {
                    if (sportData.getDistance() >= mSportTarget.getDistance()) {
                        // 当前运动结束
                        finishSport(sportData);
                    }
                }

                if (mSportTarget.getCalories() > 0) {
                    if (sportData.getCalory() >= mSportTarget.getCalories()) {
                        // 当前运动结束
                        finishSport(sportData);
                    }
                }
            }
        }
    }

    private void updateView(SportData sportData) {
        if(sportData != null) {
            mProgramInformationFragment.setTime(sportData.getTimeMinute(), sportData.getTimeSecond());
            mBikeSportInformationFragment.setSportData(mSportTarget, sportData);

            // 是否停用心率显示的动画
            if(!mIsRunning) {
                mBikeSportInformationFragment.stopBpmAnim();
            }else {
                // While running, a heart-rate reading of zero stops the animation and any other
                // value starts it.
                if (sportData.getBmp() == 0) {
                    mBikeSportInformationFragment.stopBpmAnim();
                } else {
                    mBikeSportInformationFragment.startBpmAnim();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only a running session asks for confirmation; confirming stops the device and closes
        // without opening the result screen.
        if(mIsRunning) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(getString(R.string.confirm));
			builder.setMessage(getString(R.string.determine_the_exits));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
                    BluetoothController.getInstance(null).stopSport();
					BikeProgramStartActivity.this.finish();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.create().show();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * 按已运动时间计算训练计划当前所处的段，并设定对应的等级
     */
    private void calculateProgram(SportData sportData) {
        if(!mIsRunning) {
            return;
        }

        int minute = 0;
        int second = 0;
        long currentTimeStep = 0;
        int currentIndex = 0;

        // In countdown mode the device reports remaining time, so elapsed time is rebuilt from the
        // target; mSportData holds the same event data here because the event handler assigns it
        // just before this call.
        if(mIsCountDown) {
            // 倒计时运动
            if(mSportTarget.getTime() == mSportData.getTimeMinute()) {
                // Remaining minutes equal to the target count as 0:00 elapsed, whatever the
                // seconds show.
                minute = 0;
                second = 0;
            }else{
                // Elapsed equals target minus remaining, borrowing a minute when the remaining
                // seconds are non-zero: a target of 30 with 25:20 remaining gives minute 5 - 1 = 4
                // and second 40, so 4:40 elapsed; 25:00 remaining gives 5:00 because 60 % 60 is 0.
                minute = (mSportTarget.getTime() - mSportData.getTimeMinute()) - (60 - mSportData.getTimeSecond() == 60 ? 0 : 1);
                second = (60 - mSportData.getTimeSecond()) % 60;
            }
        }else {
            minute = sportData.getTimeMinute();
            second = sportData.getTimeSecond();
        }

        // For example, 4:40 becomes 280000 ms, and with a 30-minute target each segment is 112500
        // ms, so the segment is 280000 / 112500 = 2. The modulo by the program length makes an
        // open-ended session start again from the first segment after the last one.
        currentTimeStep = minute * 60 * 1000 + second * 1000;

        // 获取现在所处的段
        currentIndex = (int) (currentTimeStep / mProgramTimeStep % mProgram.getProgramData().length);

        L.e("timeCount: " + currentTimeStep + " --- index: " + currentIndex);

        // A level is sent only when the segment changes, not on every update.
        if(currentIndex != mProgramIndex) {
            // Copies segments 0 through the current one so the information page can mark the
            // reached part of the profile; after the index wraps to a lower value, this prefix
            // shrinks again.
            int[] currentProgramData = new int[currentIndex + 1];
            for (int i = 0; i < currentProgramData.length; i++) {
                currentProgramData[i] = mProgram.getProgramData()[i];
            }
            mProgramInformationFragment.setReachProgramData(currentProgramData);

            // The segment's program value is doubled before being sent as the device level, e.g. a
            // value of 3 sets level 6.
            BluetoothController.getInstance(null).setLevel(currentProgramData[currentIndex] * 2, sportData);
            mProgramIndex = currentIndex;
        }
    }

    public void onEventMainThread(BluetoothEvent event) {
        switch(event.action) {
            // 收到运动数据
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO: {
                // The stored data is replaced first because calculateProgram reads mSportData, and
                // calculateTime runs before calculateProgram so a session it has just finished
                // sends no further level.
                mSportData = event.sportData;
                updateView(event.sportData);
                calculateTime(event.sportData);
                calculateProgram(event.sportData);
            }
            break;

            // 设备断开连接
            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED: {
                // Reached when the device ends the session itself; the last stored data goes to
                // the result screen.
                if(mIsRunning) {
                    finishSport(mSportData);
                }
            }
            break;

            default:
                break;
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
     * Stores all three objects under this class's keys; onCreate needs the SportTarget to be
     * present because it reads its time straight away.
     */
    public static void actionStart(Context context, Device device, Program program, SportTarget sportTarget) {
        Intent intent = new Intent(context, BikeProgramStartActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        intent.putExtra(PARAM_PROGRAM_INFO, program);
        intent.putExtra(PARAM_SPORT_TARGET, sportTarget);
        context.startActivity(intent);
    }
}
