/*
 * Runs a one-minute heart-rate recovery test on the treadmill and grades it F1 to F6. The start
 * button toggles a countdown driven by runnable on handler. Bluetooth sport updates show the live
 * heart rate and, during the count, record the first and last readings in startBpm and endBpm.
 * When the count passes 60, calculateResult turns the percentage drop into a grade and the end
 * screen opens with it. Separately, startHeartBeat pulses the heart image from view binding until
 * onDestroy, and both handlers run their tasks on the main thread that created them.
 */
package com.evrera.e_health.activity.modular;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.util.BluetoothTmController;

public class TreadmillSportsRecoveryActivity extends BaseActivity {

    /** Intent传递参数key标志 */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    /**
     * Static, so every instance of this screen shares it: 0 means the next beat fades in, 1 means
     * it fades out, and any other value makes the pending beat post nothing.
     */
    private static int animFlag = 0;
    private Device mDevice;

    private Button mStartButton;
    private TextView mRecoveryHeartRate;
    private TextView mRecoveryTimeCount;
    private ImageView mRecoveryHeart;
    private Animation mHeartAnim;
    private Animation mHeartAnimOut;
    private Handler mHandler;
    /**
     * Back asks for confirmation and stops the treadmill only while this is true; otherwise back
     * simply closes the screen.
     */
    public boolean mIsRunning = false;
    /**
     * Counts countdown ticks rather than wall time; the first tick comes 1 s after start, and a
     * stop sets it back to 0.
     */
    private long mElapsedSeconds = 0;
    private boolean startFlag = false;
    /**
     * Used for both fade durations and the beat delay, so one fade-in plus fade-out cycle takes
     * 1000 ms.
     */
    private long mInterval = 500; // 间隔时间
    /**
     * 0 means no reading yet; calculateResult substitutes 70 for a value that is still 0.
     */
    private int startBpm = 0; // 开始心率
    private int endBpm = 0; // 结束心率
    /**
     * Carries only the countdown; the heartbeat posts to mHandler, so removing runnable here
     * leaves the animation running.
     */
    Handler handler = new Handler();
    /**
     * mElapsedSeconds counts upward while the display counts down, e.g. 45 shows "00:15" and 55
     * shows "00:05". After 60, one more tick 300 ms later pushes it to 61 and opens the result
     * screen. Once startFlag is false, the next run posts nothing, which ends the chain.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (startFlag) {
                if (mElapsedSeconds >= 60) {
                    if (mElapsedSeconds > 60) {
                        // Nothing is posted after this, which ends the chain; this screen is not
                        // finished, so it stays behind the result screen.
                        TreadmillSportsRecoveryEndActivity.actionStart(mContext, mDevice, calculateResult());
                    } else {
                        mElapsedSeconds++;
                        handler.postDelayed(this, 300);
                    }
                } else {
                    mElapsedSeconds++;
                    // The split keeps two digits: 50 shows "00:10", and 51 switches to the
                    // zero-padded form for "00:09".
                    if (mElapsedSeconds <= 50) {
                        mRecoveryTimeCount.setText("00:" + (60 - mElapsedSeconds));
                    } else {
                        mRecoveryTimeCount.setText("00:0" + (60 - mElapsedSeconds));
                    }
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (null != intent) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }
        setContentView(R.layout.activity_treadmill_sports_recovery);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.recovery));
    }

    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mStartButton:
                // Pressing while counting resets the counter, the readings and the display, and
                // drops the pending tick, so a quick restart runs a single chain.
                if (!startFlag) {
                    startFlag = true;
                    mStartButton.setText(mContext.getString(R.string.stop_string));
                    mStartButton.setTextColor(Color.RED);
                    // The first tick fires after 1000 ms, so the display first changes to "00:59".
                    handler.postDelayed(runnable, 1000);
                } else {
                    handler.removeCallbacks(runnable);
                    mElapsedSeconds = 0;
                    startBpm = 0;
                    endBpm = 0;
                    startFlag = false;
                    mRecoveryTimeCount.setText("01:00");
                    mStartButton.setText(mContext.getString(R.string.start_string));
                    mStartButton.setTextColor(Color.WHITE);
                }
                break;
            default:
                break;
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
                    // Stops the sport through the treadmill controller before the screen closes.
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

    private void initialize() {
        mStartButton = (Button) findViewById(R.id.mStartButton);
        mRecoveryHeartRate = (TextView) findViewById(R.id.mRecoveryHeartRate);
        mRecoveryTimeCount = (TextView) findViewById(R.id.mRecoveryTimeCount);
        mRecoveryHeart = (ImageView) findViewById(R.id.mRecoveryHeart);
        // The fade animations come from the support library's resources, and their durations are
        // overridden to mInterval.
        mHeartAnim = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        mHeartAnim.setDuration(mInterval);
        mHeartAnimOut = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
        mHeartAnimOut.setDuration(mInterval);
        mHandler = new Handler();
        // Resets the shared flag so this instance starts with a fade-in, even after an earlier
        // instance left it at 3.
        animFlag = 0;
        startHeartBeat();
    }

    /**
     * 跳动动画开启
     */
    private void startHeartBeat() {
        // Each run plays one fade and posts the next, so one beat is pending while animFlag is 0
        // or 1, and any other value ends the loop.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animFlag == 0) {
                    mRecoveryHeart.startAnimation(mHeartAnim);
                    animFlag = 1;
                    startHeartBeat();
                } else if (animFlag == 1) {
                    mRecoveryHeart.startAnimation(mHeartAnimOut);
                    animFlag = 0;
                    startHeartBeat();
                }
            }
        }, mInterval);
    }

    /**
     * 启动该Activity
     *
     * @param context 上下文对象
     * @param device  当前使用的设备
     */
    public static void actionStart(Context context, Device device) {

        Intent intent = new Intent(context, TreadmillSportsRecoveryActivity.class);

        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting 3 ends the heartbeat loop. Its pending run and the countdown's are dropped too,
        // so a new instance's reset of the flag can't revive this loop and this screen can't open
        // the result after it is gone.
        animFlag = 3;
        mHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the full minute whenever the screen returns; if a count is running, the next tick
        // overwrites it.
        mRecoveryTimeCount.setText("01:00");
    }

    public void onEventMainThread(BluetoothEvent event) {
        // Only sport-info updates are used; other Bluetooth actions are ignored.
        if (event.action == BluetoothEvent.ACTION_UPDATE_SPORT_INFO) {
            updateView(event.sportData);
        }
    }

    /**
     * 更新界面
     */
    private void updateView(SportData sportData) {
        if (sportData != null) {
            // The live reading is shown whether or not a count is running; readings are recorded
            // only while counting.
            mRecoveryHeartRate.setText(sportData.getHrc() + "");
            if (startFlag) {
                // The first reading while counting sets both values. A reading of 0 leaves
                // startBpm at 0, so the next reading is tried as the start instead.
                if (mElapsedSeconds < 59 && startBpm == 0) {
                    startBpm = sportData.getHrc();
                    endBpm = sportData.getHrc();
                }
                // Every positive reading before 60 ticks moves endBpm, so it ends up as the last
                // reading of the minute.
                if (mElapsedSeconds < 60 && sportData.getHrc() > 0) {
                    endBpm = sportData.getHrc();
                }
            }
        }
    }

    /**
     * 计算结果
     */
    private String calculateResult() {
        String result = "";
        // With no readings both values become 70, giving a 0 % drop, d=0, case 6 and "F1".
        if (startBpm == 0) startBpm = 70;
        if (endBpm == 0) endBpm = 70;
        // Let d be the percent drop divided by 10, truncated toward zero, and the case value be 6
        // - d. For example, start 150 and end 120 give 100*30/150=20, d=2, case 4, "F3". A rise,
        // or a drop of 60 % or more, falls to the default "F1".
        switch (6 - (100 * (startBpm -
                endBpm) / startBpm / 10)) {
            // Case 1 needs a drop from 50 % to just under 60 %; for example, 160 to 75 gives
            // 100*85/160=53, d=5 and "F6".
            case 1:
                result = "F6";
                break;
            case 2:
                result = "F5";
                break;
            case 3:
                result = "F4";
                break;
            case 4:
                result = "F3";
                break;
            case 5:
                result = "F2";
                break;
            case 6:
                result = "F1";
                break;
            default:
                result = "F1";
                break;
        }
        return result;
    }
}
