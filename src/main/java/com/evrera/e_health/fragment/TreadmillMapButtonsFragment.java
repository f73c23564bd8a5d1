/*
 * Builds a treadmill control panel with start, pause, stop, incline and speed buttons, plus
 * readouts for planned distance, finished distance, current speed and incline. Each click is
 * passed to the host's CallBack, and the three state buttons go with the two distances, so the
 * host can change their visibility. Distances and isStart are kept in fields, so values set before
 * the view exists are shown later. initDate applies the stored distances and initView chooses
 * whether start or pause is visible.
 */
package com.evrera.e_health.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;

public class TreadmillMapButtonsFragment extends BaseFragment {

    private TextView mPlanningDistanceTextView;
    private TextView mFinishedDistanceTextView;
    private ImageView mStartButton;
    private ImageView mPauseButton;
    private ImageView mStopButton;
    private Button mInclineButton;
    private Button mSpeedButton;
    private TextView mSpeedText;
    private TextView mInclineText;

    /**
     * These hold the last values set and are passed to the callback on every start, pause or stop
     * click.
     */
    private double mPlanningDistance;
    private double mFinishedDistance;

    /**
     * Read only in initView, so changing it after the view is built has no visible effect until
     * initView runs again.
     */
    private boolean isStart = false;

    /**
     * While null, every button click is silently ignored.
     */
    private CallBack mCallback = null;

    /**
     * The host decides what start, pause and stop mean, and receives the ImageViews so it can
     * update button visibility itself.
     */
    public interface CallBack {
        void onStart(double mPlanningDistance, double mFinishedDistance, ImageView mStartButton, ImageView mStopButton, ImageView mPauseButton);

        void onPause(double mPlanningDistance, double mFinishedDistance, ImageView mStartButton, ImageView mStopButton, ImageView mPauseButton);

        void onStop(double mPlanningDistance, double mFinishedDistance, ImageView mStartButton, ImageView mStopButton, ImageView mPauseButton);

        void onInclineClick();

        void onSpeedClick();
    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_treadmill_map_buttons;
    }

    @Override
    public void findView(View mainView) {
        mPlanningDistanceTextView = (TextView) mainView.findViewById(R.id.mPlanningDistanceTextView);
        mFinishedDistanceTextView = (TextView) mainView.findViewById(R.id.mFinishedDistanceTextView);

        mStartButton = (ImageView) mainView.findViewById(R.id.mStartButton);
        mPauseButton = (ImageView) mainView.findViewById(R.id.mPauseButton);
        mStopButton = (ImageView) mainView.findViewById(R.id.mStopButton);
        mInclineButton = (Button) mainView.findViewById(R.id.mInclineButton);
        mSpeedButton = (Button) mainView.findViewById(R.id.mSpeedButton);
        mSpeedText = (TextView) mainView.findViewById(R.id.mSpeedText);
        mInclineText = (TextView) mainView.findViewById(R.id.mInclineText);
    }

    @Override
    public void initView() {
        // Only one of start and pause is shown at a time, and the stop button is left as the
        // layout sets it.
        if (isStart) {
            mStartButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.VISIBLE);
        } else {
            mStartButton.setVisibility(View.VISIBLE);
            mPauseButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void initDate() {
        // Fields set before the view existed are written to the now-bound text views.
        setFinishedDistance(mFinishedDistance);
        setPlanningDistance(mPlanningDistance);
    }

    @Override
    public void setOnClick() {
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onStart(mPlanningDistance, mFinishedDistance, mStartButton, mStopButton, mPauseButton);
                }
            }
        });

        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onPause(mPlanningDistance, mFinishedDistance, mStartButton, mStopButton, mPauseButton);
                }
            }
        });

        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onStop(mPlanningDistance, mFinishedDistance, mStartButton, mStopButton, mPauseButton);
                }
            }
        });

        mInclineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onInclineClick();
                }
            }
        });

        mSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onSpeedClick();
                }
            }
        });
    }

    /**
     * Stores the flag only, and initView applies it.
     */
    public void setIsStart(boolean isStart) {
        this.isStart = isStart;
    }

    /**
     * The value is stored first and shown with two decimals, for example 3.456 becomes the text
     * from formatKeepTwoFloat, only when the text view is bound.
     */
    public void setPlanningDistance(double mPlanningDistance) {
        this.mPlanningDistance = mPlanningDistance;

        if (mPlanningDistanceTextView != null) {
            mPlanningDistanceTextView.setText(Utils.formatKeepTwoFloat(mPlanningDistance));
        }
    }

    public void setFinishedDistance(double mFinishedDistance) {
        this.mFinishedDistance = mFinishedDistance;

        if (mFinishedDistanceTextView != null) {
            mFinishedDistanceTextView.setText(Utils.formatKeepTwoFloat(mFinishedDistance));
        }
    }

    /**
     * Speed is not stored, so a value passed before findView is lost.
     */
    public void setCurrentSpeedText(double speed) {
        if (mSpeedText != null) {
            mSpeedText.setText(Utils.formatKeepTwoFloat(speed));
        }
    }

    /**
     * Incline is shown as a plain integer, for example 5 becomes "5".
     */
    public void setCurrentInclineText(int incline) {
        if (mInclineText != null) {
            mInclineText.setText("" + incline);
        }
    }

    /**
     * Has no null check, so it must not run before findView.
     */
    public void resetButtonState() {
        mStartButton.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.GONE);
    }

    /**
     * Only the running case changes anything: false leaves visibility as it is, and
     * resetButtonState shows start again.
     */
    public void setButtonState(boolean isRunning) {
        if (mStartButton != null && mPauseButton != null) {
            if (isRunning) {
                mStartButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCallBack(CallBack mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * These getters return null until findView has run.
     */
    public ImageView getmStartButton() {
        return mStartButton;
    }

    public ImageView getmPauseButton() {
        return mPauseButton;
    }

    public ImageView getmStopButton() {
        return mStopButton;
    }

    public Button getmInclineButton() {
        return mInclineButton;
    }

    public Button getmSpeedButton() {
        return mSpeedButton;
    }
}
