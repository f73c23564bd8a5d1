/*
 * Runs a treadmill workout screen for a Bluetooth-connected machine, in program (type 1), manual
 * (2) or heart-rate (3) mode. actionStart passes device, program, target, mode and title as intent
 * extras. onCreate sends the matching mode command, and initView builds four pager pages. Machine
 * frames arrive as BluetoothEvent on the main thread; updateView copies speed and incline into
 * fields, refreshes the pages, re-sends the mode while the belt is idle and can press start by
 * itself. Buttons and two adjustment dialogs send commands through the BluetoothTmController
 * singleton, and finishSport stops the machine and opens SportResultActivity.
 */
package com.evrera.e_health.activity.modular;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.houwei.utils.common.Utils;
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
import com.evrera.e_health.fragment.BarLineDataFragment;
import com.evrera.e_health.fragment.CountDownStopWatchFragment;
import com.evrera.e_health.fragment.RunWayFragment;
import com.evrera.e_health.fragment.StopWatchFragment;
import com.evrera.e_health.fragment.TreadmillSportInformationFragment;
import com.evrera.e_health.util.BluetoothTmController;
import com.evrera.e_health.util.DoubleArithUtils;
import com.evrera.e_health.util.MemoryValue;

import java.util.ArrayList;
import java.util.List;

//跑步机：快速开始(手动/程序/HrC)界面
public class TreadmillStartActivity extends BaseActivity {

    /**
     * Keys for the intent extras; actionStart writes them and onCreate reads them back, so both
     * sides must use the same key for each value.
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    private static final String PARAM_SPORT_TARGET = "param_sport_target";
    private static final String PARAM_PROGRAM_INFO = "param_program_info";
    private static final String PARAM_SPORT_TARGET_TYPE = "param_sport_target_type";
    private static final String PARAM_SPORT_TITLE = "param_sport_title";

    /**
     * These are static, so each launch overwrites what the previous one left; onDestroy clears
     * the target.
     */
    public static SportTarget mSportTarget;
    /**
     * May be null; initView only feeds program bars to the chart page when it is set.
     */
    public static Program mProgram;
    /**
     * Any value other than 1 or 3 falls into the manual branch wherever the mode is chosen, so it
     * is treated as mode 2.
     */
    public static int targetType; //1：程序 2：手动 3：心率

    /**
     * Latest frame from ACTION_UPDATE_SPORT_INFO; the stop button hands it to finishSport, which
     * builds an empty SportData if no frame has arrived yet.
     */
    private SportData mSportData;
    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private FragmentPagerAdapter mFragmentPagerAdapter;

    private ImageButton mStartButton;
    private ImageButton mPauseButton;
    private ImageButton mStopButton;
    private Device mDevice;
    /**
     * Set true by the start button and cleared only in finishSport; it guards finishSport, the
     * auto-finish event and the exit confirmation on back.
     */
    public boolean mIsRunning = false;//是否运行中
    /**
     * True until the first start press, whether tapped or triggered from updateView; onCreate and
     * onStop set it back to true. While it is true, an idle frame makes updateView re-send the
     * mode command and possibly press start itself.
     */
    public volatile boolean mCanStart = true;
    private RunWayFragment mRunWayFragment;
    private StopWatchFragment mStopWatchFragment;
    private CountDownStopWatchFragment mCountDownStopWatchFragment;
    private TreadmillSportInformationFragment mTreadmillSportInformationFragment;
    private BarLineDataFragment mBarLineDataFragment;
    private Button mInclineButton;
    private Button mSpeedButton;
    /**
     * speed and incline mirror the machine: every running frame overwrites them, and the dialog
     * buttons change them before sending, because setSpeedAndIncline always takes both values
     * together.
     */
    private double speed;
    private int incline;
    /**
     * Zero or below means no start recorded; the start button stores the clock only then, so
     * presses after a pause keep the first time, while errorDealing sets -1 so the next press
     * records a new one.
     */
    private long mStartTime = 0;
    /**
     * Distance shown on the run-way page, kept and advanced by calculateDistance in units of the
     * frame distance times 1000.
     */
    private double calDistance = 0;//用来计算里程
    private String sportTitle;
    private boolean mIsHRC = false;//是否目标是HRC

    /**
     * Time of the previous calculateDistance update; it starts at construction, so the first
     * interval is measured from when the screen was created.
     */
    private long timeMillisTick = System.currentTimeMillis();

    /**
     * The extra for the target type must be present, because the cast unboxes it to int. The same
     * three-way mode choice appears twice more in updateView, so changes to modes must be made in
     * all three places.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
            mSportTarget = (SportTarget) intent.getSerializableExtra(PARAM_SPORT_TARGET);
            mProgram = (Program) intent.getSerializableExtra(PARAM_PROGRAM_INFO);
            targetType = (int) intent.getSerializableExtra(PARAM_SPORT_TARGET_TYPE);
            sportTitle = (String) intent.getSerializableExtra(PARAM_SPORT_TITLE);
            // HRC mode swaps the stopwatch page for a countdown page and skips the target checks
            // at the end of updateView.
            mIsHRC = targetType == 3;
        }

        mCanStart = true;
        setContentView(R.layout.activity_treadmill_quick_start);

        if (targetType == 1) {//设置一次程序速度即可
            BluetoothTmController.getInstance(null).setProgramSpeedData(mDevice);
        } else if (targetType == 3) {
            BluetoothTmController.getInstance(null).setMode(mDevice, 3);
        } else {
            BluetoothTmController.getInstance(null).setMode(mDevice, 2);//设置为手动模式
        }
    }

    @Override
    protected void findView() {
        initialize();
    }

    /**
     * Page order is run-way, stopwatch or countdown, information, then chart, and the adapter
     * reads mFragmentList by position. The HRC branch calls mSportTarget.getHrc(), so a heart-rate
     * launch needs a non-null target.
     */
    @Override
    protected void initView() {
        setTitle(sportTitle);
        mRunWayFragment = new RunWayFragment();
        if (!mIsHRC) {
            mStopWatchFragment = new StopWatchFragment();
        } else {
            mCountDownStopWatchFragment = new CountDownStopWatchFragment();
            mCountDownStopWatchFragment.setThr(mSportTarget.getHrc());
        }
        mTreadmillSportInformationFragment = new TreadmillSportInformationFragment();
        mBarLineDataFragment = new BarLineDataFragment();
        // Chart state 1 is set only for program mode, while program data is attached whenever a
        // program was passed, whatever the mode.
        if (targetType == 1) {
            mBarLineDataFragment.setState(1);
        }
        if (mProgram != null) {
            mBarLineDataFragment.setProgramData(mProgram.getProgramData());
            mBarLineDataFragment.setProgramLineData(mProgram.getProgramDataLine());
        }

        mFragmentList.add(mRunWayFragment);
        if (!mIsHRC) {
            mFragmentList.add(mStopWatchFragment);
        } else {
            mFragmentList.add(mCountDownStopWatchFragment);
        }
        mFragmentList.add(mTreadmillSportInformationFragment);
        mFragmentList.add(mBarLineDataFragment);
        // The adapter hands back the fragments built above rather than making new ones, so the
        // fields used by updateView are the instances actually shown.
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
        // A limit of 5 is more than the four pages, so all of them stay attached and updateView
        // can push data to pages that are off screen.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);
    }

    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        mInclineButton.setOnClickListener(this);
        mSpeedButton.setOnClickListener(this);
    }

    /**
     * One handler serves the activity buttons and every button in both dialogs, since each of
     * their listeners is this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mStartButton://开始按钮
                mStartButton.setVisibility(View.GONE);
                mCanStart = false; //无论是程序还是手动，点击一次之后，就不能点击了
                // Only the first press records the start, so the duration later given to the
                // result screen runs from the first start and includes pauses.
                if (mStartTime <= 0) {
                    mStartTime = System.currentTimeMillis();
                }
                BluetoothTmController.getInstance(null).quickStart(mDevice);
                // startClickAction only acts while mIsRunning is false, so it has to run before
                // mIsRunning is set below, or the countdown dialog would never show.
                startClickAction();
                mPauseButton.setVisibility(View.VISIBLE);
                mIsRunning = true;
                mStopButton.setEnabled(true);
                mStopButton.setAlpha(1f);
                mInclineButton.setEnabled(true);
                mInclineButton.setAlpha(1f);
                mSpeedButton.setEnabled(true);
                mSpeedButton.setAlpha(1f);
                break;

            case R.id.mPauseButton://暂停按钮
                mPauseButton.setVisibility(View.GONE);
                mStartButton.setVisibility(View.VISIBLE);
                // Pause only swaps the buttons and tells the controller; mIsRunning stays true, so
                // back still asks for confirmation and stop still finishes with results.
                BluetoothTmController.getInstance(null).pauseSport();//暂停运动
                break;

            case R.id.mStopButton: //结束按钮
                // finishSport returns without effect unless mIsRunning is true.
                finishSport(mSportData);
                break;

            case R.id.mInclineButton: //坡度调节按钮
                inclineButtonClickAction();
                break;

            case R.id.mSpeedButton: //速度调节按钮
                speedButtonClickAction();
                break;

            case R.id.mInclineMinusBtn: //坡度-
                // mInclineValue is bound only when the incline dialog is first built, so these
                // guards ignore clicks before that.
                if (mInclineValue != null) {
                    // Incline stays between 0 and MemoryValue.incline_max in steps of 1; for
                    // example, at incline_max 12 and incline 12 a plus press sends nothing.
                    if (incline > 0) {
                        incline--;
                        BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                        mInclineValue.setText(incline + "");
                    }
                }
                break;

            case R.id.mInclineAddBtn: //坡度+
                if (mInclineValue != null) {
                    if (incline < MemoryValue.incline_max) {
                        incline++;
                        BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                        mInclineValue.setText(incline + "");
                    }
                }
                break;

            case R.id.mInclineAdjustLayout: //坡度调节布局
                // A tap on the dialog's backdrop layout closes the dialog; values already sent
                // stay in force.
                if (inclineDialog != null) {
                    inclineDialog.dismiss();
                }
                break;

            case R.id.mIncline3Btn: //3%坡度调节按钮
                if (mInclineValue != null) {
                    // Presets compare as text and send nothing when the value already matches. The
                    // incline field takes the preset at once, then follows the next running frame.
                    if (!"3".equals(incline + "")) {
                        BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 3);
                        incline = 3;
                        mInclineValue.setText("3");
                    }
                }
                break;

            case R.id.mIncline6Btn: //6%坡度调节按钮
                if (mInclineValue != null) {
                    if (!"6".equals(incline + "")) {
                        BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 6);
                        incline = 6;
                        mInclineValue.setText("6");
                    }
                }
                break;

            case R.id.mIncline9Btn: //9%坡度调节按钮
                if (mInclineValue != null) {
                    if (!"9".equals("" + incline)) {
                        BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 9);
                        incline = 9;
                        mInclineValue.setText("9");
                    }
                }
                break;

            case R.id.mIncline12Btn: //12%坡度调节按钮
                if (mInclineValue != null) {
                    if (!"12".equals("" + incline)) {
                        BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 12);
                        incline = 12;
                        mInclineValue.setText("12");
                    }
                }
                break;

            case R.id.mSpeedAddBtn: //速度+
                if (mSpeedValue != null) {
                    // Steps of 0.1 are allowed only while speed_max exceeds speed by more than
                    // 1e-6, so presses stop once speed reaches the maximum even with floating
                    // rounding.
                    if ((MemoryValue.speed_max - speed) > 0.000001) {
                        speed = DoubleArithUtils.add(speed, 0.1);
                        BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                        mSpeedValue.setText(Utils.formatKeepOneFloat(speed));
                    }
                }
                break;

            case R.id.mSpeedMinusBtn: //速度-
                if (mSpeedValue != null) {
                    // The lower bound mirrors the upper one, using MemoryValue.speed_min and the
                    // same 1e-6 margin.
                    if ((speed - MemoryValue.speed_min) > 0.000001) {
                        speed -= 0.1;
                        BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                        mSpeedValue.setText(Utils.formatKeepOneFloat(speed));
                    }
                }
                break;

            case R.id.mSpeed3Btn: //3速度按钮
                if (mSpeedValue != null) {
                    // Speed presets compare the one-decimal display text, so any speed that
                    // formats as 3.0 sends nothing.
                    if (!"3.0".equals(Utils.formatKeepOneFloat(speed))) {
                        BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 3.0, incline);
                        speed = 3;
                        mSpeedValue.setText("3.0");
                    }
                }
                break;

            case R.id.mSpeed6Btn: //6速度按钮
                if (mSpeedValue != null) {
                    if (!"6.0".equals(Utils.formatKeepOneFloat(speed))) {
                        BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 6.0, incline);
                        speed = 6;
                        mSpeedValue.setText("6.0");
                    }
                }
                break;

            case R.id.mSpeed9Btn: //9速度按钮
                if (mSpeedValue != null) {
                    if (!"9.0".equals(Utils.formatKeepOneFloat(speed))) {
                        BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 9.0, incline);
                        speed = 9;
                        mSpeedValue.setText("9.0");
                    }
                }
                break;

            case R.id.mSpeed12Btn: //12速度按钮
                if (mSpeedValue != null) {
                    if (!"12.0".equals(Utils.formatKeepOneFloat(speed))) {
                        BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 12.0, incline);
                        speed = 12;
                        mSpeedValue.setText("12.0");
                    }
                }
                break;

            case R.id.mSpeedAdjustLayout: //速度调节布局
                // Closing the speed dialog by tapping its backdrop, as with the incline dialog.
                if (speedDialog != null) {
                    speedDialog.dismiss();
                }
                break;

        }
    }

    /**
     * 点击返回按键
     */
    @Override
    public void onBackPressed() {
        // While running, back asks first, and OK stops the machine and closes the screen without
        // opening the result screen, unlike finishSport. When not running, back behaves as usual.
        if (mIsRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.confirm));
            builder.setMessage(getString(R.string.determine_the_exits));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BluetoothTmController.getInstance(null).stopSport();
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The parameter shadows the field: the stop button passes the stored frame and the auto-finish
     * event passes its own. Clearing mIsRunning first turns any second call into a no-op, for
     * example a target check and an auto-finish event both firing. mDevice must be non-null for
     * the device type.
     */
    public void finishSport(SportData mSportData) {
        if (mIsRunning) {
            mIsRunning = false;
            if (mSportData == null) {
                mSportData = new SportData();
            }
            mSportData.setStartTime(mStartTime);
            mSportData.setEndTime(System.currentTimeMillis());
            mSportData.setEtype(mDevice.getDeviceType());
            BluetoothTmController.getInstance(null).stopSport();
            SportResultActivity.actionStart(mContext, mDevice, mSportTarget, mSportData);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the screen comes back, idle frames may again re-send the mode and trigger an
        // automatic start press.
        mCanStart = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller answers the machine's later requests for targets (quick start, map)
        // from this static, so the finished workout's target must not stay there.
        mSportTarget = null;
        if (startDialog != null) {
            startDialog.dismiss();
            startDialog = null;
        }
        // With the dialog gone the countdown would never meet its stop condition.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化控件
     */
    private void initialize() {
        // Start and stop begin disabled; updateView enables them only on an idle frame after the
        // first start, and the start button also re-enables pause, speed and incline.
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mStartButton = (ImageButton) findViewById(R.id.mStartButton);
        mPauseButton = (ImageButton) findViewById(R.id.mPauseButton);
        mStopButton = (ImageButton) findViewById(R.id.mStopButton);

        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);
        mInclineButton = (Button) findViewById(R.id.mInclineButton);
        mSpeedButton = (Button) findViewById(R.id.mSpeedButton);

        mStartButton.setEnabled(false);
        mStartButton.setAlpha(0.5f);
        mStopButton.setEnabled(false);
        mStopButton.setAlpha(0.5f);
    }

    /**
     * Called with bus events on the main thread; only the three actions below are handled and any
     * other action is ignored.
     */
    public void onEventMainThread(BluetoothEvent event) {
        switch (event.action) {
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO: //运动数据
                // Stored before updateView so the stop button and the target checks use the newest
                // frame.
                mSportData = event.sportData;
                updateView(event.sportData);
                break;
            case BluetoothEvent.ACTION_BLUETOOTH_DEVICE_ERROR: //运动出错
                errorDealing();
                break;
            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED: //运动结束
                if (mIsRunning) {
                    finishSport(event.sportData);
                }
                break;
        }
    }

    /**
     * Puts the screen back to its pre-start look: start shown, start time cleared, countdown back
     * to 3 and its dialog closed. mIsRunning and mCanStart are left as they are.
     */
    private void errorDealing() {
        mStartButton.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.GONE);
        mStartTime = -1;
        count_down = 3;
        if (startDialog != null) {
            startDialog.dismiss();
        }
        if (mCountDownText != null) {
            mCountDownText.setText(count_down + "");
        }
    }

    /**
     * 更新UI
     */
    private void updateView(SportData mSportData) {
        // The running state comes from the controller rather than mIsRunning, so a paused workout
        // is handled by the idle branch even though mIsRunning stays true.
        if (mSportData != null) {
            mRunWayFragment.setSpeedText(Utils.formatKeepOneFloat(mSportData.getSpeed()));
            mRunWayFragment.setInclineText(mSportData.getIncline() + "");
            boolean isRunning = BluetoothTmController.getInstance(null).ismIsRunning();//是否正在运行
            if (isRunning) {
                // If the machine is running while start is still shown, for example after a start
                // at the machine, the buttons are swapped to match.
                if (mStartButton.getVisibility() == View.VISIBLE) {
                    mStartButton.setVisibility(View.GONE);
                    mPauseButton.setVisibility(View.VISIBLE);
                }
                incline = mSportData.getIncline();
                speed = mSportData.getSpeed();
                mTreadmillSportInformationFragment.setSportData(null, mSportData);

                int targetTime = 0;
                if (mSportTarget != null) {
                    targetTime = mSportTarget.getTime();
                }
                // The chart receives the level twice and the speed rounded to an int, for example
                // 5.6 becomes 6.
                mBarLineDataFragment.setData(mSportData.getLevel(), mSportData.getLevel(), incline, (int) Math.round(speed), targetTime, mSportData.getTimeMinute(), mSportData.getTimeSecond());

                mRunWayFragment.setData(calculateDistance(mSportData.getDistance(), speed));

                // A heart reading of 0 stops the pulse animation; any other value keeps it going.
                if (mSportData.getBmp() == 0) {
                    mTreadmillSportInformationFragment.stopBpmAnim();
                } else {
                    mTreadmillSportInformationFragment.startBpmAnim();
                }
            } else {
                mTreadmillSportInformationFragment.stopBpmAnim();
                // Before the first start, each idle frame re-sends the mode command while the
                // controller has isSetMode set and no mode operation in progress.
                if (mCanStart && BluetoothTmController.isSetMode && !BluetoothTmController.isModeOperation) {
                    if (targetType == 1) {//设置一次程序速度即可
                        BluetoothTmController.getInstance(null).setProgramSpeedData(mDevice);
                    }
                    else if(targetType == 3){
                        BluetoothTmController.getInstance(null).setMode(mDevice, 3);
                    }
                    else {
                        BluetoothTmController.getInstance(null).setMode(mDevice, 2);//设置为手动模式
                    }
                }

                // Zero speed means the belt has stopped; a non-zero speed while the controller
                // reports not running leads to the branch that locks every control.
                if (mSportData.getSpeed() < 0.001) {
                    // When the machine reports a run mode, allows a start and has no mode setting
                    // pending: before the first start the start button is pressed from code, and
                    // after it, if the workout was running but the belt stopped without pause,
                    // quickStart is sent again.
                    if (BluetoothTmController.getSport_run_mode() != 0 && BluetoothTmController.canStart() && !BluetoothTmController.isSetMode) {
                        if (mCanStart && mStartButton.getVisibility() == View.VISIBLE) {
                            mCanStart = false;
                            mStartButton.performClick();
                        } else if (!mCanStart && mIsRunning && BluetoothTmController.canStart()) {//运行中停止，没按暂停按钮
                            BluetoothTmController.getInstance(null).quickStart(mDevice);
                        }
                    } else if ((mCanStart && BluetoothTmController.canStart() && BluetoothTmController.getSport_run_mode() == 0)) {
                        if (targetType == 1) {//设置一次程序速度即可
                            BluetoothTmController.getInstance(null).setProgramSpeedData(mDevice);
                        }
                        else if (targetType == 3) {
                            BluetoothTmController.getInstance(null).setMode(mDevice, 3);
                        }
                        else {
                            BluetoothTmController.getInstance(null).setMode(mDevice, 2);
                        }
                    }
                    // After the first start, an idle belt re-enables the controls so the user can
                    // resume, stop or adjust.
                    if (!mCanStart) {
                        if (mStartButton.getVisibility() == View.VISIBLE) {
                            mStartButton.setEnabled(true);
                            mStartButton.setAlpha(1f);
                        }
                        mStopButton.setEnabled(true);
                        mStopButton.setAlpha(1f);
                        mInclineButton.setEnabled(true);
                        mInclineButton.setAlpha(1f);
                        mSpeedButton.setEnabled(true);
                        mSpeedButton.setAlpha(1f);
                    }
                } else { //速度大于0停止时显示开始按钮并禁用操作
                    mPauseButton.setVisibility(View.GONE);
                    mStartButton.setVisibility(View.VISIBLE);
                    mStartButton.setEnabled(false);
                    mStartButton.setAlpha(0.5f);
                    mStopButton.setEnabled(false);
                    mStopButton.setAlpha(0.5f);
                    mInclineButton.setEnabled(false);
                    mInclineButton.setAlpha(0.5f);
                    mSpeedButton.setEnabled(false);
                    mSpeedButton.setAlpha(0.5f);
                }
            }

            // Only the first positive target of time, calories and distance is checked, in that
            // order, and the workout ends on a frame whose value for it is at or below zero; with
            // a time target, a frame showing 0 minutes and 0 seconds finishes it. This path needs
            // a non-null mSportTarget.
            if (!mIsHRC) {
                mStopWatchFragment.setTime(mSportData.getTimeMinute(), mSportData.getTimeSecond());
                if (mSportTarget.getTime() > 0) {
                    if (mSportData.getTimeMinute() <= 0 && mSportData.getTimeSecond() <= 0) {
                        finishSport(this.mSportData);
                    }
                } else if (mSportTarget.getCalories() > 0) {
                    if (mSportData.getCalory() <= 0) {
                        finishSport(this.mSportData);
                    }
                } else if (mSportTarget.getDistance() > 0) {
                    if (mSportData.getDistance() <= 0) {
                        finishSport(this.mSportData);
                    }
                }
            } else {
                // In HRC mode there is no target check here; the workout ends through the stop
                // button or the auto-finish event.
                mCountDownStopWatchFragment.setTime(mSportData.getTimeMinute(), mSportData.getTimeSecond());
            }
        }
    }

    /**
     * Packs all five values as extras for onCreate; program may be null, and device, program and
     * target go in as Serializable.
     */
    public static void actionStart(Context context, Device device, Program program, SportTarget sportTarget, int sportTargetType, String sportTitle) {
        Intent intent = new Intent(context, TreadmillStartActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        intent.putExtra(PARAM_PROGRAM_INFO, program);
        intent.putExtra(PARAM_SPORT_TARGET, sportTarget);
        intent.putExtra(PARAM_SPORT_TARGET_TYPE, sportTargetType);
        intent.putExtra(PARAM_SPORT_TITLE, sportTitle);
        context.startActivity(intent);
    }

    /**
     * Each dialog is built once on first use and then reused by later shows.
     */
    Dialog startDialog = null; //开始倒计时Dialog
    Dialog inclineDialog = null; //坡度调节Dialog
    Dialog speedDialog = null;//速度调节Dialog
    TextView mCountDownText = null;
    private TextView mInclineValue, mSpeedValue;

    /**
     * Counts 3 down to 0 on screen; the value -1 makes countDownTask close the dialog, and
     * errorDealing sets it back to 3.
     */
    int count_down = 3; //开始倒计时3,2,1,0
    Handler handler = new Handler();

    /**
     * 倒数计时任务
     */
    private void countDownTask() {
        // Each tick reschedules itself one second later until it finds -1 with a dialog present.
        // Trace from 3: after 1 s it shows 2, then 1, then 0; the fourth tick goes to -1 without
        // showing it, and the fifth, 5 s in, dismisses. Nothing here sets the count back to 3
        // afterwards.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((count_down == -1) && (startDialog != null)) {
                    startDialog.dismiss();
                } else {
                    count_down--;
                    if (count_down >= 0) {
                        mCountDownText.setText(count_down + "");
                    }
                    countDownTask();
                }
            }
        }, 1000);
    }

    /**
     * 点击开始按钮
     */
    private void startClickAction() {
        // Acts only before mIsRunning is set: the first call builds the dialog and starts the
        // countdown, and a later call reuses the dialog unless the controller reports a pause.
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
     * 点击坡度调节按钮
     */
    private void inclineButtonClickAction() {
        // Built once: preset, plus and minus buttons route to onClick, and presets above
        // MemoryValue.incline_max are disabled, while the 3 preset is always enabled.
        if (inclineDialog == null) {
            inclineDialog = new Dialog(this, R.style.activity_translucent);
            inclineDialog.setContentView(R.layout.treadmill_incline_adjust_dialog);
            Button incline3Btn = (Button) inclineDialog.findViewById(R.id.mIncline3Btn);//3坡度按钮
            Button incline6Btn = (Button) inclineDialog.findViewById(R.id.mIncline6Btn);//6坡度按钮
            Button incline9Btn = (Button) inclineDialog.findViewById(R.id.mIncline9Btn);//9坡度按钮
            Button incline12Btn = (Button) inclineDialog.findViewById(R.id.mIncline12Btn);//12坡度按钮

            Button inclineMinusBtn = (Button) inclineDialog.findViewById(R.id.mInclineMinusBtn);
            Button inclineAddBtn = (Button) inclineDialog.findViewById(R.id.mInclineAddBtn);
            mInclineValue = (TextView) inclineDialog.findViewById(R.id.mInclineValue);

            FrameLayout mInclineAdjustLayout = (FrameLayout) inclineDialog.findViewById(R.id.mInclineAdjustLayout);

            incline3Btn.setOnClickListener(this);
            incline6Btn.setOnClickListener(this);
            incline9Btn.setOnClickListener(this);
            incline12Btn.setOnClickListener(this);
            incline6Btn.setEnabled(MemoryValue.incline_max >= 6);
            incline9Btn.setEnabled(MemoryValue.incline_max >= 9);
            incline12Btn.setEnabled(MemoryValue.incline_max >= 12);
            inclineMinusBtn.setOnClickListener(this);
            inclineAddBtn.setOnClickListener(this);
            mInclineAdjustLayout.setOnClickListener(this);
            inclineDialog.show();
        } else {
            inclineDialog.show();
        }
        // Refreshed on every open because incline may have changed from running frames since the
        // last open.
        if (mInclineValue != null) {
            mInclineValue.setText(incline + "");
        }
    }

    /**
     * 点击速度调节按钮
     */
    private void speedButtonClickAction() {
        // Same pattern as the incline dialog; presets above MemoryValue.speed_max are disabled,
        // while the 3.0 preset is always enabled.
        if (speedDialog == null) {
            speedDialog = new Dialog(this, R.style.activity_translucent);
            speedDialog.setContentView(R.layout.treadmill_speed_adjust_dialog);
            Button speed3Btn = (Button) speedDialog.findViewById(R.id.mSpeed3Btn);//3速度按钮
            Button speed6Btn = (Button) speedDialog.findViewById(R.id.mSpeed6Btn);//6速度按钮
            Button speed9Btn = (Button) speedDialog.findViewById(R.id.mSpeed9Btn);//9速度按钮
            Button speed12Btn = (Button) speedDialog.findViewById(R.id.mSpeed12Btn);//12速度按钮

            Button speedMinusBtn = (Button) speedDialog.findViewById(R.id.mSpeedMinusBtn);
            Button speedAddBtn = (Button) speedDialog.findViewById(R.id.mSpeedAddBtn);
            mSpeedValue = (TextView) speedDialog.findViewById(R.id.mSpeedValue);

            FrameLayout mSpeedAdjustLayout = (FrameLayout) speedDialog.findViewById(R.id.mSpeedAdjustLayout);

            speed3Btn.setOnClickListener(this);
            speed6Btn.setOnClickListener(this);
            speed9Btn.setOnClickListener(this);
            speed12Btn.setOnClickListener(this);

            speed12Btn.setEnabled(MemoryValue.speed_max >= 12);
            speed9Btn.setEnabled(MemoryValue.speed_max >= 9);
            speed6Btn.setEnabled(MemoryValue.speed_max >= 6);

            speedMinusBtn.setOnClickListener(this);
            speedAddBtn.setOnClickListener(this);
            mSpeedAdjustLayout.setOnClickListener(this);
            speedDialog.show();
        } else {
            speedDialog.show();
        }
        // Refreshed on every open with the speed from the latest running frame or button press.
        if (mSpeedValue != null) {
            mSpeedValue.setText(Utils.formatKeepOneFloat(speed));
        }
    }

    /**
     * 计算里程
     */
    private double calculateDistance(double mDistance, double speed) {
        // With a target, a positive frame distance is replaced by its distance from the target,
        // for example target 5 and frame 4.2 give 0.8, and 0 or below gives 0. If that value times
        // 1000 is more than 100 ahead of calDistance, the old total is returned unchanged and the
        // tick is not moved.
        if (mSportTarget != null) {
            if (mDistance > 0) {
                mDistance = Math.abs(mSportTarget.getDistance() - mDistance);
            } else {
                mDistance = 0;
            }
            double value = DoubleArithUtils.sub(mDistance * 1000, calDistance);
            if (value > 100) {
                return calDistance;
            }
        }
        long curTime = System.currentTimeMillis();
        // After more than 500 ms since the last call, the fallback step uses a fixed 0.4 s instead
        // of the real gap; speed × 10 / 36 per second, so speed 9 adds 2.5 × 0.4 = 1.0.
        if (curTime - timeMillisTick > 500) {
            double sub = DoubleArithUtils.sub(mDistance * 1000, calDistance);
            // When the frame value is ahead of calDistance it replaces it; otherwise the total is
            // advanced from speed.
            if (sub > 0) {
                calDistance = mDistance * 1000;
            } else {
                calDistance += speed * 10 / 36D * 0.4f;
            }
        } else {
            double sub = DoubleArithUtils.sub(mDistance * 1000, calDistance);
            if (sub > 0) {
                calDistance = mDistance * 1000;
            } else {
                // A short gap adds speed × 10 / 36 times the real elapsed seconds; speed 6 over
                // 300 ms adds about 1.667 × 0.3 = 0.5.
                calDistance += speed * 10 / 36D * ((curTime - timeMillisTick) / 1000D);
            }
        }
        // Reached on both timing paths, so the next call measures from this one; the early return
        // above skips it.
        timeMillisTick = curTime;
        return calDistance;
    }

}
