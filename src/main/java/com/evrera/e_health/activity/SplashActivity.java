/*
 * Splash screen that shows a logo, requests location, storage and audio-settings permissions, then
 * opens LoginActivity. The permission result starts a 2000 ms countdown that fills a circular
 * progress view. Granted permissions post message 1, which opens login once at least MIN_SHOW_TIME
 * has passed since onCreate. SKIP_SPLASH, sent by tapping the progress view or when the countdown
 * finishes, opens login at once, and the mIsSkiped flag makes any later skip messages no-ops.
 * mHandler is also handed to AppContext.initData.
 */
package com.evrera.e_health.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.view.CircleProgressView;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class SplashActivity extends BaseActivity {
    /**
     * Minimum splash time in milliseconds, and also the length of the countdown.
     */
    private static final int MIN_SHOW_TIME = 2000;
    private boolean mIsSkiped = false; // 是否已点击过跳过

    private static final int SKIP_SPLASH = 2;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // If not skipped yet, wait out the rest of MIN_SHOW_TIME: a message 500 ms
                    // after onCreate delays navigation by 1500 ms, while one arriving after 2500
                    // ms posts it right away.
                    if (!mIsSkiped) {
                        long now = System.currentTimeMillis();
                        if (now - mStartTime < MIN_SHOW_TIME) {
                            mHandler.postDelayed(gotoLoginActivity, MIN_SHOW_TIME - (now - mStartTime));
                        } else {
                            mHandler.post(gotoLoginActivity);
                        }
                    }
                    break;
                case SKIP_SPLASH:
                    // Once skipped, or while finishing, later skip messages are ignored; otherwise
                    // the countdown is stopped and any delayed navigation from message 1 is
                    // replaced by an immediate one.
                    if (!mIsSkiped && !isFinishing()) {
                        mIsSkiped = true;
                        countDownTimer.cancel();
                        mProgressView.setVisibility(View.GONE);
                        mHandler.removeCallbacks(gotoLoginActivity);
                        mHandler.post(gotoLoginActivity);
                    }
                    break;
            }
        }
    };

    private ImageView mImageView;
    private CircleProgressView mProgressView;
    private long mStartTime;

    private CountDownTimer countDownTimer = new CountDownTimer(MIN_SHOW_TIME, 50) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed fraction as a percentage: with 1500 ms left, (2000 - 1500) / 2000 * 100 =
            // 25.
            mProgressView.setProgress((int) ((MIN_SHOW_TIME - millisUntilFinished) / (float) MIN_SHOW_TIME * 100f));
        }

        @Override
        public void onFinish() {
            // The message is queued and handled after this method returns, so the waiting text and
            // full progress set below show until SKIP_SPLASH hides the view and navigates.
            mHandler.sendEmptyMessage(SKIP_SPLASH);
            mProgressView.setCallBack(new CircleProgressView.CallBack() {
                @Override
                public void onClick(int progress) {
                    mHandler.sendEmptyMessage(SKIP_SPLASH);
                }

                @Override
                public String drawText(int progress) {
                    return getString(R.string.waiting);
                }
            });
            mProgressView.setProgress(100);
        }
    };
    private Runnable gotoLoginActivity = new Runnable() {
        @Override
        public void run() {
            LoginActivity.actionStart(mContext);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mStartTime = System.currentTimeMillis();
        // mStartTime is set before initData receives the handler because message 1 measures
        // elapsed time from it.
        AppContext.getInstance().initData(mHandler);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from posting SKIP_SPLASH after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        Picasso.with(mContext).load(R.drawable.app_star).into(mImageView);
        PermissionGen.with(this)
                .addRequestCode(200)
                .permissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS
                )
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionGen passes the result to the methods annotated with request code 200; the
        // countdown starts whatever the outcome.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        countDownTimer.start();
    }


    @PermissionSuccess(requestCode = 200)
    public void permissionSuccess() {
        mHandler.sendEmptyMessage(1);
    }

    @PermissionFail(requestCode = 200)
    public void permissionFailed() {
    }

    @Override
    protected void initEvent() {
        // Tapping the ring before the countdown ends skips the remaining wait.
        mProgressView.setCallBack(new CircleProgressView.CallBack() {
            @Override
            public void onClick(int progress) {
                mHandler.sendEmptyMessage(SKIP_SPLASH);
            }

            @Override
            public String drawText(int progress) {
                return "skip";
            }
        });
        mProgressView.setProgress(0);
    }

    private void initialize() {
        mImageView = (ImageView) findViewById(R.id.mImageView);
        mProgressView = (CircleProgressView) findViewById(R.id.mProgressView);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {

    }
}
