/*
 * Runs a free rowing session with no target: onCreate puts the device into quick-start mode, and a
 * seek bar outside the pager sets the resistance level directly. Start, Pause and Stop drive the
 * session through BluetoothController. Each sport-info event replaces the shared SportData and
 * refreshes the pager fragments. A one-second Timer thread adds distance from the stroke rate, and
 * that total overwrites the distance in every incoming packet. The session ends by the Stop button
 * or by a device auto-finish event, and either way the result screen gets a null target.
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
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.fragment.QuickStartSeekBarFragment;
import com.evrera.e_health.fragment.RowingMachineImageFragment;
import com.evrera.e_health.fragment.RowingMachineSportInformationFragment;
import com.evrera.e_health.fragment.StopWatchFragment;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RowingMachineQuickStartActivity extends BaseActivity {
    private final static String PARAM_DEVICE_INFO = "param_device_info";

    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    private RowingMachineImageFragment mRowingMachineImageFragment;
    private RowingMachineSportInformationFragment mRowingMachineSportInformationFragment;
    private StopWatchFragment mStopWatchFragment;
    private QuickStartSeekBarFragment mQuickStartSeekBarFragment;
    private FragmentPagerAdapter mFragmentPagerAdapter;

    private ViewPager mViewPager;
    private ImageButton mStartButton;
    private ImageButton mPauseButton;
    private ImageButton mStopButton;
    private CirclePageIndicator mPageIndicator;
    private FrameLayout mSeekBarLayout;
    private Device mDevice;
    /**
     * Volatile because the Timer thread reads it; it stays true while paused.
     */
    public volatile boolean mIsRunning = false;
    /**
     * Set by Pause and cleared by Start, so the distance timer adds nothing while paused.
     */
    private volatile boolean mIsPaused = false;

    /**
     * Replaced on every update event and read by the Timer thread for its stroke rate.
     */
    private volatile SportData mSportData = new SportData();

    /**
     * Recorded on the first Start only, so pausing and resuming keep the original start time.
     */
    private long mStartTime = 0;

    /**
     * Ticks on its own background thread until onDestroy cancels it.
     */
    Timer distanceCalTimer = new Timer();
    TimerTask calDistanceTimerTask = new TimerTask() {

        @Override
        public void run() {
            distancePerSecond();
        }
    };
    /**
     * Local distance total written by the Timer thread and copied into every incoming SportData.
     */
    private volatile double mDistance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent infoIntent = getIntent();
        if (infoIntent != null) {
            mDevice = (Device) infoIntent.getSerializableExtra(PARAM_DEVICE_INFO);
        }
        setContentView(R.layout.activity_bike_quick_start);

        // Quick-start mode is sent as soon as the screen is created, before the user presses
        // Start.
        BluetoothController.getInstance(null).setQuickStartMode(mDevice);
        distanceCalTimer.schedule(calDistanceTimerTask, 0, 1000);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.quick_start_capital));

        mRowingMachineImageFragment = new RowingMachineImageFragment();
        mStopWatchFragment = new StopWatchFragment();
        mRowingMachineSportInformationFragment = new RowingMachineSportInformationFragment();
        mFragmentList.add(mRowingMachineImageFragment);
        mFragmentList.add(mStopWatchFragment);
        mFragmentList.add(mRowingMachineSportInformationFragment);

        mQuickStartSeekBarFragment = new QuickStartSeekBarFragment();
        // The seek bar's range comes from the device setting's maximum level, and its progress is
        // later sent as the level without scaling.
        mQuickStartSeekBarFragment.setMaxValue(BluetoothController.getInstance(null).getBluetoothDeviceSetting().getMaxLevel());
        // The seek bar lives in its own container rather than as a pager page.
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
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);
    }

    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        // Dereferences the seek bar fragment, so initView must run before this method.
        mQuickStartSeekBarFragment.setCallBack(new QuickStartSeekBarFragment.CallBack() {

            @Override
            public void onProgressChanged(int progress) {
                // Each progress change goes straight to the device, whether or not a session is
                // running.
                BluetoothController.getInstance(null).setLevel(progress);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mStartButton:
                mStartButton.setVisibility(View.GONE);
                // Start doubles as resume: the flags are cleared and quickStart is sent again each
                // time.
                mIsRunning = true;
                mIsPaused = false;
                if (mStartTime <= 0) {
                    mStartTime = System.currentTimeMillis();
                }
                BluetoothController.getInstance(null).quickStart(mDevice, mSportData);
                mPauseButton.setVisibility(View.VISIBLE);
                break;

            case R.id.mPauseButton:
                // Only mIsPaused changes; mIsRunning stays true, so Stop and Back still treat the
                // session as active.
                mIsPaused = true;
                mRowingMachineImageFragment.stop();
                BluetoothController.getInstance(null).pauseSport();
                mStartButton.setVisibility(View.VISIBLE);
                mPauseButton.setVisibility(View.GONE);
                break;

            case R.id.mStopButton:
                finishSport(mSportData);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While running, Back asks for confirmation; confirming stops the device and closes
        // without opening the result screen.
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

    public void finishSport(SportData sportData) {
        // Returns early, so a Stop before any Start, or a second finish request, does nothing.
        if (!mIsRunning) {
            return;
        }
        mIsRunning = false;

        sportData.setStartTime(mStartTime);

        sportData.setEndTime(System.currentTimeMillis());
        sportData.setEtype(mDevice.getDeviceType());
        BluetoothController.getInstance(null).stopSport();
        // Null target because a quick-start session has no goal.
        SportResultActivity.actionStart(mContext, mDevice, null, sportData);
        finish();
    }

    public void onEventMainThread(BluetoothEvent bluetoothEvent) {
        switch (bluetoothEvent.action) {
            // new sport data from the device
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO:
                mSportData = bluetoothEvent.sportData;
                // Distance from the packet is replaced with the Timer's running total before the
                // view is refreshed.
                mSportData.setDistance(mDistance);
                updateView(mSportData);
                break;

            // sport finished by the device
            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED:
                // No running check here; finishSport's own guard ignores the event when no session
                // is active.
                finishSport(mSportData);
                break;
        }
    }

    private void updateView(SportData sportData) {
        if (sportData != null) {
            mRowingMachineImageFragment.setStrokes(sportData.getStrokes());
            mStopWatchFragment.setTime(sportData.getTimeMinute(), sportData.getTimeSecond());
            // Null target because a quick-start session has no goal to show progress against.
            mRowingMachineSportInformationFragment.setSportData(null, sportData);

            if (!mIsRunning) {
                mRowingMachineImageFragment.stop();
                mRowingMachineSportInformationFragment.stopBpmAnim();
            } else {

                // A stroke rate of zero stops the rowing animation, and a heart rate of zero stops
                // the pulse animation.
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

    private void distancePerSecond() {
        // Adds nothing until Start, while paused, or after finish; the increment is
        // spm*160/6,000,000, e.g. 0.0008 per tick at 30 strokes per minute.
        if (mIsRunning && !mIsPaused) {
            if (mSportData != null) {
                double dis = ((mSportData.getSpm() * 160.0) / 60.0 / 100.0 / 1000.0);
                mDistance += dis;
                L.e("mDistance: " + mDistance);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the Timer thread so it does not outlive the activity.
        distanceCalTimer.cancel();
        super.onDestroy();
    }

    private void initialize() {
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mStartButton = (ImageButton) findViewById(R.id.mStartButton);
        mPauseButton = (ImageButton) findViewById(R.id.mPauseButton);
        mStopButton = (ImageButton) findViewById(R.id.mStopButton);
        mSeekBarLayout = (FrameLayout) findViewById(R.id.mSeekBarLayout);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);
    }

    /**
     * Only the device is packed into the intent; onCreate reads it back under the same key.
     */
    public static void actionStart(Context context, Device device) {
        Intent intent = new Intent(context, RowingMachineQuickStartActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }
}
