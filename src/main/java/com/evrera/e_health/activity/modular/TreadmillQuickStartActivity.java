/*
 * Runs a treadmill quick-start session: onCreate reads the Device from the intent, clears the
 * controller's sport data and puts the treadmill in mode 0 if it is in another mode, and the view
 * hooks build a four-page pager of display fragments. Start, pause, stop and the incline and speed
 * dialogs send commands through the BluetoothTmController singleton, and the incline and speed
 * fields hold the targets that every setSpeedAndIncline call sends. BluetoothEvent callbacks carry
 * device data into updateView, which redraws the fragments and, while the controller reports
 * running, copies incline and speed back from the device. finishSport ends the session once and
 * opens SportResultActivity with the collected data.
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
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.fragment.BarLineDataFragment;
import com.evrera.e_health.fragment.RunWayFragment;
import com.evrera.e_health.fragment.StopWatchFragment;
import com.evrera.e_health.fragment.TreadmillSportInformationFragment;
import com.evrera.e_health.util.BluetoothTmController;
import com.evrera.e_health.util.DoubleArithUtils;
import com.evrera.e_health.util.MemoryValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑步机快速开始界面
 */

public class TreadmillQuickStartActivity extends BaseActivity {

    /**
     * Intent extra key written by actionStart and read back in onCreate.
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";

    /**
     * Pager pages in the order initView adds them: run way, stopwatch, sport information, bar-line
     * chart.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();

    private ViewPager mViewPager;
    private ImageButton mStartButton, mPauseButton, mStopButton;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    private CirclePageIndicator mPageIndicator;
    private Button mInclineButton, mSpeedButton;
    private TextView mInclineValue, mSpeedValue;

    private RunWayFragment mRunWayFragment;
    private StopWatchFragment mStopWatchFragment;
    private TreadmillSportInformationFragment mTreadmillSportInformationFragment;
    private BarLineDataFragment mBarLineDataFragment;
    /**
     * True from the first Start click until finishSport. Pause does not clear it, so a paused
     * session still counts as running for the back-press confirmation and for restarting without a
     * countdown.
     */
    public volatile boolean mIsRunning = false; //用于判断运动是暂停还是运动当中
    /**
     * Set false on Start and back to true in onStop. Nothing in this class reads it.
     */
    public boolean mCanStart = true;

    /**
     * Zero until the first Start click. Later starts after a pause keep it, and errorDealing puts
     * it back to 0 so the next start records a fresh time.
     */
    private long mStartTime = 0;

    private Device mDevice;
    /**
     * Latest device data from the update event. finishSport gets it on Stop and on auto-finish,
     * and it stays null until the first update arrives.
     */
    private SportData mSportData;

    /**
     * Target values that every setSpeedAndIncline call sends together. The dialog buttons change
     * them, and updateView overwrites them from device data while the controller reports running.
     */
    private int incline;
    private double speed;

    /**
     * Distance shown on the run-way page, on the scale of the device distance times 1000. It only
     * grows while speed is not negative, and calculateDistance updates it.
     */
    private double calDistance = 0;
    /**
     * Time of the previous calculateDistance call, first set when the activity object is built.
     */
    private long timeMillisTick = System.currentTimeMillis();

    Dialog startDialog = null, inclineDialog = null, speedDialog = null;
    TextView mCountDownText = null;
    /**
     * Countdown value shown in the start dialog. It steps 3, 2, 1, 0, -1, and only errorDealing
     * sets it back to 3.
     */
    volatile int count_down = 3;

    /**
     * Created with the activity on the main thread, so the countdown runnables run there and may
     * touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }
        // The session's data is cleared before the layout is shown, so the first update events do
        // not carry figures from an earlier session.
        BluetoothTmController.getInstance(null).clearSportData(0);
        setContentView(R.layout.activity_treadmill_quick_start);
        // If the controller is in any run mode other than 0, it switches the treadmill to mode 0
        // so it can quick start.
        if (BluetoothTmController.getSport_run_mode() != 0) {
            BluetoothTmController.getInstance(null).setMode(mDevice, 0x00);
        }
    }

    @Override
    protected void findView() {
        // Must run before initView, which uses mViewPager and mPageIndicator looked up here.
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.quick_start_capital));
        mRunWayFragment = new RunWayFragment();
        mStopWatchFragment = new StopWatchFragment();
        mTreadmillSportInformationFragment = new TreadmillSportInformationFragment();
        mBarLineDataFragment = new BarLineDataFragment();
        mFragmentList.add(mRunWayFragment);
        mFragmentList.add(mStopWatchFragment);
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

        // A limit of 5 covers all four pages, so none is torn down while paging and updateView can
        // drive every fragment at any time.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);
    }

    @Override
    protected void initEvent() {
        // These five buttons route to onClick. The dialog buttons are registered only when each
        // dialog is first built.
        mStartButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        mInclineButton.setOnClickListener(this);
        mSpeedButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mStartButton:
                mStartButton.setVisibility(View.GONE);
                mCanStart = false;
                // Keeps the time of the first start across pause and resume, so the result spans
                // the whole session.
                if (mStartTime <= 0) {
                    mStartTime = System.currentTimeMillis();
                }
                // The start command goes out first. The countdown dialog is then only display
                // while the treadmill starts.
                BluetoothTmController.getInstance(null).quickStart(mDevice);
                // Must come before mIsRunning is set, because startClickAction shows the countdown
                // only while mIsRunning is still false. After a pause, Start therefore restarts
                // without a countdown.
                startClickAction();
                mPauseButton.setVisibility(View.VISIBLE);
                mIsRunning = true;
                break;

            case R.id.mPauseButton:
                // Pause only swaps the buttons and tells the controller. mIsRunning and mStartTime
                // stay as they are.
                mPauseButton.setVisibility(View.GONE);
                mStartButton.setVisibility(View.VISIBLE);
                BluetoothTmController.getInstance(null).pauseSport();
                break;

            case R.id.mStopButton:
                // Passes the last received data, which may be null if no update has arrived.
                // finishSport then uses an empty SportData.
                finishSport(mSportData);
                break;

            case R.id.mInclineButton:
                inclineButtonClickAction();
                break;

            case R.id.mSpeedButton:
                speedButtonClickAction();
                break;

            /*
            坡度加减
             */
            case R.id.mInclineMinusBtn:
                // A null mInclineValue means the incline dialog was never built. The value stays
                // within 0 and MemoryValue.incline_max; for example, at 0 a minus click does
                // nothing.
                if (mInclineValue != null && incline > 0) {
                    incline--;
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                    mInclineValue.setText("" + incline);
                }
                break;
            case R.id.mInclineAddBtn:
                // Every step sends the new incline with the current speed target and then updates
                // the dialog text.
                if (mInclineValue != null && incline < MemoryValue.incline_max) {
                    incline++;
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                    mInclineValue.setText("" + incline);
                }
                break;

            /*
            坡度大小按钮
             */
            case R.id.mIncline3Btn:
                // incline takes the preset at once, so a later command sends it; updateView then
                // refreshes it from device data while the controller reports running.
                if (mInclineValue != null && !"3".equals("" + incline)) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 3);
                    incline = 3;
                    mInclineValue.setText("3");
                }
                break;
            case R.id.mIncline6Btn:
                if (mInclineValue != null && !"6".equals("" + incline)) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 6);
                    incline = 6;
                    mInclineValue.setText("6");
                }
                break;
            case R.id.mIncline9Btn:
                if (mInclineValue != null && !"9".equals("" + incline)) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 9);
                    incline = 9;
                    mInclineValue.setText("9");
                }
                break;
            case R.id.mIncline12Btn:
                if (mInclineValue != null && !"12".equals("" + incline)) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, 12);
                    incline = 12;
                    mInclineValue.setText("12");
                }
                break;
            case R.id.mInclineAdjustLayout:
                if (inclineDialog != null) {
                    inclineDialog.dismiss();
                }
                break;

            /*
            速度加减
             */
            case R.id.mSpeedMinusBtn:
                // Steps down by 0.1 only while speed is more than 1e-6 above speed_min. If speed
                // equals speed_min, the difference is 0 and the click is ignored.
                if (mSpeedValue != null && (speed - MemoryValue.speed_min) > 0.000001) {
                    speed -= 0.1;
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                    mSpeedValue.setText(Utils.formatKeepOneFloat(speed));
                }
                break;
            case R.id.mSpeedAddBtn:
                if (mSpeedValue != null && (MemoryValue.speed_max - speed) > 0.000001) {
                    // Adds through DoubleArithUtils so repeated 0.1 steps do not build up binary
                    // rounding error in the text and the comparisons.
                    speed = DoubleArithUtils.add(speed, 0.1);
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, speed, incline);
                    mSpeedValue.setText(Utils.formatKeepOneFloat(speed));
                }
                break;
            /*
            速度大小按钮
             */
            case R.id.mSpeed3Btn:
                // Compared after formatting to one decimal, so 5.9999 counts as 6.0 and no command
                // is sent. speed takes the preset at once, so a later command sends it; updateView
                // then refreshes it from device data while the controller reports running.
                if (mSpeedValue != null && !"3.0".equals(Utils.formatKeepOneFloat(speed))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 3.0, incline);
                    speed = 3;
                    mSpeedValue.setText("3.0");
                }
                break;
            case R.id.mSpeed6Btn:
                if (mSpeedValue != null && !"6.0".equals(Utils.formatKeepOneFloat(speed))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 6.0, incline);
                    speed = 6;
                    mSpeedValue.setText("6.0");
                }
                break;
            case R.id.mSpeed9Btn:
                if (mSpeedValue != null && !"9.0".equals(Utils.formatKeepOneFloat(speed))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 9.0, incline);
                    speed = 9;
                    mSpeedValue.setText("9.0");
                }
                break;
            case R.id.mSpeed12Btn:
                if (mSpeedValue != null && !"12.0".equals(Utils.formatKeepOneFloat(speed))) {
                    BluetoothTmController.getInstance(null).setSpeedAndIncline(mDevice, 12.0, incline);
                    speed = 12;
                    mSpeedValue.setText("12.0");
                }
                break;
            case R.id.mSpeedAdjustLayout:
                if (speedDialog != null) {
                    speedDialog.dismiss();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // While a session is marked running, even when paused, back asks for confirmation.
        // Otherwise it closes as usual.
        if (mIsRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.confirm));
            builder.setMessage(getString(R.string.determine_the_exits));

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming stops the treadmill and closes without opening the result screen.
                    BluetoothTmController.getInstance(null).stopSport();
                    TreadmillQuickStartActivity.this.finish();
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs at most once per sport. The flag is cleared first, so a Stop click and event 10 cannot
     * both open the result screen. The data comes from the latest event 8 (empty when none has
     * arrived yet), and the start time from the first Start click.
     */
    public void finishSport(SportData sportData) {
        if (mIsRunning) {
            mIsRunning = false;
            if (sportData == null) {
                sportData = new SportData();
            }
            sportData.setStartTime(mStartTime);
            sportData.setEndTime(System.currentTimeMillis());
            sportData.setEtype(mDevice.getDeviceType());
            // The treadmill is stopped before the result screen opens and this activity finishes.
            BluetoothTmController.getInstance(null).stopSport();
            SportResultActivity.actionStart(mContext, mDevice, null, sportData);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets the start flag whenever the activity leaves the screen.
        mCanStart = true;
    }

    private void initialize() {
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mStartButton = (ImageButton) findViewById(R.id.mStartButton);
        mPauseButton = (ImageButton) findViewById(R.id.mPauseButton);
        mStopButton = (ImageButton) findViewById(R.id.mStopButton);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);
        mInclineButton = (Button) findViewById(R.id.mInclineButton);
        mSpeedButton = (Button) findViewById(R.id.mSpeedButton);
    }

    /**
     * Receives controller events. Only three actions are handled, and any other is ignored.
     */
    public void onEventMainThread(BluetoothEvent event) {
        switch (event.action) {
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO:
                // Stored before updateView so a later Stop or auto-finish uses the newest data.
                mSportData = event.sportData;
                updateView(event.sportData);
                break;

            case BluetoothEvent.ACTION_BLUETOOTH_DEVICE_ERROR:
                errorDealing();
                break;

            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED:
                // The session counts as finished only if Start was clicked. An auto-finish event
                // before that is ignored.
                if (mIsRunning) {
                    finishSport(mSportData);
                }
                break;
        }
    }

    /**
     * Runs on a device error event: it returns the screen to its pre-start look. mIsRunning is
     * left unchanged.
     */
    private void errorDealing() {
        mStartButton.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.GONE);
        // With mStartTime at 0, the next Start click records a new start time.
        mStartTime = 0;
        // Resets the countdown so the next countdownTask run starts from 3 again.
        count_down = 3;
        if (startDialog != null) {
            startDialog.dismiss();
        }
        if (mCountDownText != null) {
            mCountDownText.setText("" + count_down);
        }
    }

    private void updateView(SportData sportData) {
        if (sportData != null) {
            // The run-way text follows the device in every state, running or not.
            mRunWayFragment.setSpeedText(Utils.formatKeepOneFloat(sportData.getSpeed()));
            mRunWayFragment.setInclineText(sportData.getIncline() + "");
            // Running branch: it keeps the Start and Pause buttons matched to the device and takes
            // the device's incline and speed as the new targets.
            if (BluetoothTmController.getInstance(null).ismIsRunning() == true) {
                if (mStartButton.getVisibility() == View.VISIBLE) {
                    mStartButton.setVisibility(View.GONE);
                    mPauseButton.setVisibility(View.VISIBLE);
                }

                incline = sportData.getIncline();
                speed = sportData.getSpeed();

                mTreadmillSportInformationFragment.setSportData(null, sportData);
                // Speed is rounded to an int for the chart, so 6.4 gives 6 and 6.5 gives 7. The
                // level is passed in two places, and the fifth argument is always 0.
                mBarLineDataFragment.setData(sportData.getLevel(), sportData.getLevel(), incline,
                        (int) Math.round(speed), 0, sportData.getTimeMinute(), sportData.getTimeSecond());

                // The distance is smoothed between device updates by calculateDistance.
                mRunWayFragment.setData(calculateDistance(sportData.getDistance(), speed));

                // A heart rate of 0 stops the pulse animation, and any other value starts it.
                if (sportData.getBmp() == 0) {
                    mTreadmillSportInformationFragment.stopBpmAnim();
                } else {
                    mTreadmillSportInformationFragment.startBpmAnim();
                }
            } else {
                // Only before the first Start: it sends mode 0 again while the controller has a
                // mode pending and no mode command in progress.
                if (mIsRunning == false) {
                    if (BluetoothTmController.isSetMode && !BluetoothTmController.isModeOperation) {
                        BluetoothTmController.getInstance(null).setMode(mDevice, 0x00);
                    }
                }
                mTreadmillSportInformationFragment.stopBpmAnim();
                // A speed of 0 means the belt is still, so every control is enabled and fully
                // opaque.
                if (sportData.getSpeed() < 0.00001) {
                    mStartButton.setEnabled(true);
                    mStartButton.setAlpha(1.0f);
                    mStopButton.setEnabled(true);
                    mStopButton.setAlpha(1.0f);
                    mInclineButton.setEnabled(true);
                    mInclineButton.setAlpha(1.0f);
                    mSpeedButton.setEnabled(true);
                    mSpeedButton.setAlpha(1.0f);
                } else {
                    // The belt is moving while the controller does not report running, so Start,
                    // Stop, incline and speed are shown dimmed and disabled until it stops.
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
            // The stopwatch follows the device time in both branches.
            mStopWatchFragment.setTime(sportData.getTimeMinute(), sportData.getTimeSecond());
        }
    }

    /**
     * Device goes into the intent as a serializable extra, matching the cast in onCreate.
     */
    public static void actionStart(Context context, Device device) {
        Intent intent = new Intent(context, TreadmillQuickStartActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }

    /**
     * Posts itself again every second. Starting from 3, the text reads 2, 1 and 0 after one, two
     * and three seconds. At four seconds the value becomes -1 and is not shown, and at five
     * seconds the tick sees -1, closes the dialog and stops posting.
     */
    private void countDownTask() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // -1 ends the chain. No new runnable is posted after this branch.
                if (count_down == -1) {
                    if (startDialog != null && startDialog.isShowing()) {
                        startDialog.dismiss();
                    }
                    return;
                }
                count_down--;
                // Keeps -1 off the screen. The text's last value stays 0.
                if (count_down >= 0)
                    mCountDownText.setText("" + count_down);
                countDownTask();
            }
        }, 1000);
    }

    private void startClickAction() {
        // The dialog is built once and reused. A later start shows it again only while the
        // controller is not pausing.
        if (!mIsRunning) {
            if (startDialog == null) {
                startDialog = new Dialog(this, R.style.activity_translucent);
                startDialog.setContentView(R.layout.count_down_dialog);
                startDialog.show();
                mCountDownText = (TextView) startDialog.findViewById(R.id.mCountDownText);
                countDownTask();
            } else {
                if (!BluetoothTmController.getInstance(null).ismIsPausing()) {
                    startDialog.show();
                    countDownTask();
                }
            }
        }
    }

    /**
     * The dialog is built and wired on the first click and reused afterwards. Each opening
     * refreshes the shown value from the incline target.
     */
    private void inclineButtonClickAction() {
        if (inclineDialog == null) {
            inclineDialog = new Dialog(this, R.style.activity_translucent);
            inclineDialog.setContentView(R.layout.treadmill_incline_adjust_dialog);

            Button btn3 = (Button) inclineDialog.findViewById(R.id.mIncline3Btn);
            Button btn6 = (Button) inclineDialog.findViewById(R.id.mIncline6Btn);
            Button btn9 = (Button) inclineDialog.findViewById(R.id.mIncline9Btn);
            Button btn12 = (Button) inclineDialog.findViewById(R.id.mIncline12Btn);

            Button btnMinus = (Button) inclineDialog.findViewById(R.id.mInclineMinusBtn);
            Button btnAdd = (Button) inclineDialog.findViewById(R.id.mInclineAddBtn);

            mInclineValue = (TextView) inclineDialog.findViewById(R.id.mInclineValue);

            FrameLayout frameLayout = (FrameLayout) inclineDialog.findViewById(R.id.mInclineAdjustLayout);

            btn3.setOnClickListener(this);
            btn6.setOnClickListener(this);
            btn9.setOnClickListener(this);
            btn12.setOnClickListener(this);
            // Presets above incline_max are disabled. The 3 preset is always enabled.
            btn6.setEnabled(MemoryValue.incline_max >= 6);
            btn9.setEnabled(MemoryValue.incline_max >= 9);
            btn12.setEnabled(MemoryValue.incline_max >= 12);

            btnMinus.setOnClickListener(this);
            btnAdd.setOnClickListener(this);

            frameLayout.setOnClickListener(this);

            inclineDialog.show();
        } else {
            inclineDialog.show();
        }
        // Shows the current target, which may have been changed by device data since the dialog
        // last closed.
        if (mInclineValue != null) {
            mInclineValue.setText("" + incline);
        }
    }

    private void speedButtonClickAction() {
        if (speedDialog == null) {
            speedDialog = new Dialog(this, R.style.activity_translucent);
            speedDialog.setContentView(R.layout.treadmill_speed_adjust_dialog);

            Button btn3 = (Button) speedDialog.findViewById(R.id.mSpeed3Btn);
            Button btn6 = (Button) speedDialog.findViewById(R.id.mSpeed6Btn);
            Button btn9 = (Button) speedDialog.findViewById(R.id.mSpeed9Btn);
            Button btn12 = (Button) speedDialog.findViewById(R.id.mSpeed12Btn);

            Button btnMinus = (Button) speedDialog.findViewById(R.id.mSpeedMinusBtn);
            Button btnAdd = (Button) speedDialog.findViewById(R.id.mSpeedAddBtn);

            mSpeedValue = (TextView) speedDialog.findViewById(R.id.mSpeedValue);

            FrameLayout frameLayout = (FrameLayout) speedDialog.findViewById(R.id.mSpeedAdjustLayout);

            btn3.setOnClickListener(this);
            btn6.setOnClickListener(this);
            btn9.setOnClickListener(this);
            btn12.setOnClickListener(this);
            // Presets above speed_max are disabled, and the 3.0 preset is always enabled. Each
            // opening then shows the speed target to one decimal.
            btn12.setEnabled(MemoryValue.speed_max >= 12);
            btn9.setEnabled(MemoryValue.speed_max >= 9);
            btn6.setEnabled(MemoryValue.speed_max >= 6);

            btnMinus.setOnClickListener(this);
            btnAdd.setOnClickListener(this);

            frameLayout.setOnClickListener(this);

            speedDialog.show();
        } else {
            speedDialog.show();
        }
        if (mSpeedValue != null) {
            mSpeedValue.setText(Utils.formatKeepOneFloat(speed));
        }
    }

    /**
     * Returns the greater of the device distance times 1000 and a running estimate. When the
     * device figure has not grown past calDistance, it adds speed / 3.6 times the elapsed seconds.
     * For example, speed 6 after 300 ms adds 6 * 10 / 36 * 0.3 = 0.5. A device value of 0.25 with
     * calDistance at 240 jumps to 250.
     */
    private double calculateDistance(double currentDistance, double speed) {
        long timeMillisLastTick = timeMillisTick;
        timeMillisTick = System.currentTimeMillis();
        // Gaps over 500 ms are counted as a fixed 0.4 s. For example, speed 6 then adds about
        // 0.667 however long the pause between updates was.
        if ((timeMillisTick - timeMillisLastTick) > 500) {
            if (DoubleArithUtils.sub(currentDistance * 1000, calDistance) > 0) {
                calDistance = currentDistance * 1000;
            } else {
                calDistance += speed * 10 / 36 * 0.4;    //距离未更新时按速度估算增加
            }
        } else {
            if (DoubleArithUtils.sub(currentDistance * 1000, calDistance) > 0) {
                calDistance = currentDistance * 1000;
            } else {
                // Short gaps add the real elapsed time. If the estimate has passed the device
                // value, for example 252 against 250, it keeps growing until the device figure
                // catches up.
                calDistance += speed * 10 / 36 * ((timeMillisTick - timeMillisLastTick) / 1000.0);
            }
        }
        return calDistance;
    }

    /**
     * Dismissed here so the countdown and adjust dialogs do not outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        if (startDialog != null && startDialog.isShowing()) {
            startDialog.dismiss();
            startDialog = null;
        }
        if (inclineDialog != null && inclineDialog.isShowing()) {
            inclineDialog.dismiss();
        }
        if (speedDialog != null && speedDialog.isShowing()) {
            speedDialog.dismiss();
        }
        super.onDestroy();
    }
}
