/*
 * Runs a program workout on a rowing machine toward a target from the setting screen. The Start,
 * Pause and Stop buttons drive the session through BluetoothController. Each sport-info event
 * replaces the shared SportData, refreshes the three pager fragments, checks whether a target has
 * been reached, and picks the current program step, sending its level to the device. A one-second
 * Timer on its own thread adds distance from the latest stroke rate, and that running total
 * overwrites the distance of every incoming SportData. mIsRunning gates both finishing and level
 * updates, so finishSport takes effect once per session.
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
import com.evrera.e_health.entity.Program;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.fragment.ProgramInformationFragment;
import com.evrera.e_health.fragment.RowingMachineImageFragment;
import com.evrera.e_health.fragment.RowingMachineSportInformationFragment;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RowingMachineProgramStartActivity extends BaseActivity {
    private final static String PARAM_DEVICE_INFO = "param_device_info";
    private final static String PARAM_SPORT_TARGET = "param_sport_target";
    private final static String PARAM_PROGRAM_INFO = "param_program_info";

    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    private RowingMachineImageFragment mRowingMachineImageFragment;
    private RowingMachineSportInformationFragment mRowingMachineSportInformationFragment;
    private ProgramInformationFragment mProgramInformationFragment;
    private FragmentPagerAdapter mFragmentPagerAdapter;

    private ViewPager mViewPager;
    private ImageButton mStartButton;
    private ImageButton mPauseButton;
    private ImageButton mStopButton;
    private CirclePageIndicator mPageIndicator;
    private Device mDevice;
    private SportTarget mSportTarget;
    private Program mProgram;

    /**
     * True when a time target was set; the code then treats the device's minute and second as time
     * remaining, not time elapsed.
     */
    private boolean mIsCountDown = false;
    /**
     * Volatile because the Timer thread reads it in distancePerSecond.
     */
    public volatile boolean mIsRunning = false;
    /**
     * Set by Pause and cleared by Start, so the distance timer adds nothing while paused.
     */
    private volatile boolean mIsPaused = false;

    /**
     * Set only on the first Start, so resuming after Pause keeps the original start.
     */
    private long mStartTime = 0;
    /**
     * Replaced by each update event and read by the Timer thread, hence volatile.
     */
    private volatile SportData mSportData = new SportData();

    /**
     * Milliseconds each program step lasts.
     */
    private long mProgramTimeStep = 0;
    /**
     * Starts at -1, so the first update always differs from it and sends a level.
     */
    private int mProgramIndex = -1;

    /**
     * The task runs on the Timer's own background thread, not the UI thread; onDestroy cancels it.
     */
    Timer distanceCalTimer = new Timer();
    TimerTask calDistanceTimerTask = new TimerTask() {

        @Override
        public void run() {
            distancePerSecond();
        }
    };
    /**
     * Running distance total, reset only when the activity is recreated.
     */
    private volatile double mDistance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent infoIntent = getIntent();
        if (infoIntent != null) {
            mDevice = (Device) infoIntent.getSerializableExtra(PARAM_DEVICE_INFO);
            mSportTarget = (SportTarget) infoIntent.getSerializableExtra(PARAM_SPORT_TARGET);
            mProgram = (Program) infoIntent.getSerializableExtra(PARAM_PROGRAM_INFO);
        }

        // Dereferences mSportTarget directly, so the target extra is required.
        mIsCountDown = mSportTarget.getTime() > 0;
        if (mIsCountDown) {
            // Splits the target time into 16 equal steps, e.g. 20 minutes gives 20*60*1000/16 =
            // 75000 ms per step; with no time target each step lasts one minute.
            mProgramTimeStep = mSportTarget.getTime() * 60 * 1000 / 16;
        } else {
            mProgramTimeStep = 1 * 60 * 1000;
        }
        setContentView(R.layout.activity_rowing_machine_program_start);
        // First tick at once, then every 1000 ms for the life of the activity.
        distanceCalTimer.schedule(calDistanceTimerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Without this cancel, the Timer thread would keep ticking after the screen is gone.
        distanceCalTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.program));

        mRowingMachineImageFragment = new RowingMachineImageFragment();
        mProgramInformationFragment = new ProgramInformationFragment();
        mRowingMachineSportInformationFragment = new RowingMachineSportInformationFragment();
        mFragmentList.add(mRowingMachineImageFragment);
        mFragmentList.add(mProgramInformationFragment);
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
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);

        // Hands the full program profile to its fragment before any device data arrives.
        mProgramInformationFragment.setProgramData(mProgram.getProgramData());
    }

    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mStartButton:
                mPauseButton.setVisibility(View.VISIBLE);
                mStartButton.setVisibility(View.GONE);

                // Start also serves as resume after Pause, so quickStart is sent again each time
                // it is pressed.
                BluetoothController.getInstance(null).quickStart(mDevice, mSportData);
                mIsRunning = true;
                mIsPaused = false;

                if (mStartTime <= 0) {
                    mStartTime = System.currentTimeMillis();
                }

                break;

            case R.id.mPauseButton:
                // mIsRunning stays true while paused, so Stop and the back-press confirmation
                // still treat the session as active.
                mIsPaused = true;
                mRowingMachineImageFragment.stop();
                mPauseButton.setVisibility(View.GONE);
                mStartButton.setVisibility(View.VISIBLE);

                BluetoothController.getInstance(null).pauseSport();
                break;

            case R.id.mStopButton:
                // If Start was never pressed, finishSport returns without doing anything.
                finishSport(mSportData);
                break;
        }
    }

    public void finishSport(SportData sportData) {

        // Guard makes the finish idempotent: several target checks in one update, or a device
        // auto-finish, all converge here, and only the first one acts.
        if (!mIsRunning) {
            return;
        }
        mIsRunning = false;

        // Start, end and device type are stamped onto the data handed to the result screen, along
        // with the locally accumulated distance.
        sportData.setStartTime(mStartTime);

        sportData.setEndTime(System.currentTimeMillis());

        sportData.setEtype(mDevice.getDeviceType());
        BluetoothController.getInstance(null).stopSport();

        SportResultActivity.actionStart(mContext, mDevice, mSportTarget, sportData);

        finish();
    }

    private void calculateTime(SportData sportData) {
        if (!mIsRunning) {
            return;
        }
        if (sportData != null) {
            if (mIsCountDown) {
                // In countdown mode the session ends when the remaining time reaches 0:00.
                if (sportData.getTimeSecond() <= 0 && sportData.getTimeMinute() <= 0) {
                    finishSport(sportData);
                }
            }

            // Each positive target is checked on its own, so whichever of distance or calories is
            // reached first ends the session.
            if (mSportTarget != null) {
                if (mSportTarget.getDistance() > 0) {
                    if (sportData.getDistance() >= mSportTarget.getDistance()) {
                        finishSport(sportData);
                    }
                }
                if (mSportTarget.getCalories() > 0) {
                    if (sportData.getCalory() >= mSportTarget.getCalories()) {
                        finishSport(sportData);
                    }
                }
            }
        }
    }

    private void updateView(SportData sportData) {
        if (sportData != null) {
            mRowingMachineImageFragment.setStrokes(sportData.getStrokes());
            mProgramInformationFragment.setTime(sportData.getTimeMinute(), sportData.getTimeSecond());
            mRowingMachineSportInformationFragment.setSportData(mSportTarget, sportData);

            // Animations are forced off once the session is no longer running, even if the packet
            // still reports strokes or heart rate.
            if (!mIsRunning) {
                mRowingMachineImageFragment.stop();
                mRowingMachineSportInformationFragment.stopBpmAnim();
            } else {

                // A stroke rate of zero stops the rowing animation; heart rate below controls the
                // pulse animation the same way.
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

    @Override
    public void onBackPressed() {
        if (mIsRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.confirm));
            builder.setMessage(getString(R.string.determine_the_exits));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Leaving through this dialog stops the device but skips the result screen
                    // that finishSport opens.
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

    private void calculateProgram(SportData sportData) {
        if (!mIsRunning) {
            return;
        }
        int minute = 0;
        int second = 0;
        if (mIsCountDown) {
            // Converts remaining time to elapsed time, e.g. a 20-minute target with 17:45 left
            // gives minute 3, second (60-45)%60 = 15, then minute drops by 1, so 2:15 elapsed; at
            // 17:00 left, second is 0 and the result is 3:00; a minute equal to the target counts
            // as 0:00.
            if (mSportTarget.getTime() == mSportData.getTimeMinute()) {
                minute = 0;
                second = 0;
            } else {
                minute = mSportTarget.getTime() - mSportData.getTimeMinute();
                second = (60 - mSportData.getTimeSecond()) % 60;

                minute -= ((second == 0) ? 0 : 1);
            }
        } else {
            minute = sportData.getTimeMinute();
            second = sportData.getTimeSecond();
        }

        // The step is elapsed ms divided by the step length, wrapped by the program length, e.g.
        // 2:15 = 135000 ms / 75000 = step 1 of 16.
        int index = (int) (((minute * 60 * 1000 + second * 1000) / mProgramTimeStep) % mProgram.getProgramData().length);
        if (index != mProgramIndex) {

            // Copies steps 0 through index, so the fragment is given every step reached so far;
            // after a wrap the prefix shrinks again.
            int[] reachData = new int[(index + 1)];
            for (int i = 0; i < reachData.length; i++) {
                reachData[i] = mProgram.getProgramData()[i];
            }
            mProgramInformationFragment.setReachProgramData(reachData);

            int level = reachData[index];
            // The step value is doubled before it is sent as the device level, and a level is sent
            // only when the step changes.
            BluetoothController.getInstance(null).setLevel(level * 2);
            mProgramIndex = index;
        }
    }

    private void distancePerSecond() {
        // Runs on the Timer thread every second; nothing is added before Start, while paused or
        // after finishing.
        if (mIsRunning && !mIsPaused) {
            if (mSportData != null) {
                // The increment is spm*160/6,000,000 per tick, e.g. 30 strokes per minute adds
                // 0.0008.
                double dis = ((mSportData.getSpm() * 160.0) / 60.0 / 100.0 / 1000.0);
                mDistance += dis;
                L.e("mDistance: " + mDistance);
            }
        }
    }

    public void onEventMainThread(BluetoothEvent bluetoothEvent) {
        switch (bluetoothEvent.action) {
            // sport finished by the device
            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED:
                // finishSport already checks this flag, so this check only repeats that guard.
                if (mIsRunning) {
                    finishSport(mSportData);
                }
                break;

            // new sport data from the device
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO:
                // The newest packet becomes the shared data the Timer reads for its stroke rate,
                // and its distance is replaced by the local total before anything else reads it.
                mSportData = bluetoothEvent.sportData;
                mSportData.setDistance(mDistance);
                updateView(bluetoothEvent.sportData);
                // Target checks run before the program step; if they finish the session,
                // calculateProgram returns at once because mIsRunning is now false.
                calculateTime(bluetoothEvent.sportData);

                calculateProgram(bluetoothEvent.sportData);
                break;
        }
    }

    private void initialize() {
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mStartButton = (ImageButton) findViewById(R.id.mStartButton);
        mPauseButton = (ImageButton) findViewById(R.id.mPauseButton);
        mStopButton = (ImageButton) findViewById(R.id.mStopButton);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);
    }

    /**
     * Packs device, program and target into the intent that onCreate reads; all three are
     * dereferenced there or later.
     */
    public static void actionStart(Context context, Device device, Program program, SportTarget sportTarget) {
        Intent intent = new Intent(context, RowingMachineProgramStartActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        intent.putExtra(PARAM_PROGRAM_INFO, program);
        intent.putExtra(PARAM_SPORT_TARGET, sportTarget);
        context.startActivity(intent);
    }
}
