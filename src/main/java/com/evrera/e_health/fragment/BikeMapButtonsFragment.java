/*
 * Fragment with start, pause and stop buttons and two distance labels on the map page. It keeps
 * the planned and finished distances in fields so they can be set before the views exist. initDate
 * writes them into the labels, and each setter also updates the label when it is present. It does
 * not handle button presses itself: each click is passed to the registered CallBack together with
 * both distances and all three buttons, and the callback changes their visibility. initView relies
 * on findView having run first.
 */
package com.evrera.e_health.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;

/**
 * Map页面的按钮Fragment
 */
public class BikeMapButtonsFragment extends BaseFragment {


    /**
     * Read only in initView, so setIsStart must be called before the view is set up to take
     * effect.
     */
    private boolean isStart = false;

    private TextView mPlanningDistanceTextView;
    private TextView mFinishedDistanceTextView;
    private ImageButton mStartButton;
    private ImageButton mPauseButton;
    private ImageButton mStopButton;

    /**
     * Cached values that survive until the views are created. They are also the values passed to
     * the callback on each click.
     */
    private double mPlanningDistance;
    private double mFinishedDistance;

    /**
     * While null, clicks do nothing.
     */
    private CallBack mCallback = null;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_bike_map_buttons;
    }

    @Override
    public void findView(View view) {
        mPlanningDistanceTextView = (TextView) view.findViewById(R.id.mPlanningDistanceTextView);
        mFinishedDistanceTextView = (TextView) view.findViewById(R.id.mFinishedDistanceTextView);
        mStartButton=(ImageButton) view.findViewById(R.id.mStartButton);
        mPauseButton=(ImageButton) view.findViewById(R.id.mPauseButton);
        mStopButton=(ImageButton) view.findViewById(R.id.mStopButton);
    }

    @Override
    public void initView() {
        // Only handles the already-started case. Otherwise the buttons keep the visibility given
        // in the layout.
        if(isStart){
            mStartButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnClick() {
        // The callback receives the current cached distances and the button views, so it can swap
        // which buttons are visible.
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onStart(mPlanningDistance, mFinishedDistance, mStartButton, mStopButton, mPauseButton);
                }
            }
        });
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onPause(mPlanningDistance, mFinishedDistance, mStartButton, mStopButton, mPauseButton);
                }
            }
        });
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onStop(mPlanningDistance, mFinishedDistance, mStartButton, mStopButton, mPauseButton);
                }
            }
        });
    }

    @Override
    public void initDate() {
        // Pushes distances set before view creation into the labels found in findView.
        setFinishedDistance(mFinishedDistance);
        setPlanningDistance(mPlanningDistance);
    }

    public void setIsStart(boolean isStart) {
        this.isStart = isStart;
    }

    public void setPlanningDistance(double planningDistance) {
        mPlanningDistance = planningDistance;
        // Before findView the value is only stored. initDate shows it later.
        if (mPlanningDistanceTextView != null) {
            mPlanningDistanceTextView.setText(Utils.formatKeepTwoFloat(planningDistance));
        }
    }


    public void setFinishedDistance(double finishedDistance) {
        mFinishedDistance = finishedDistance;
        if (mFinishedDistanceTextView != null) {
            mFinishedDistanceTextView.setText(Utils.formatKeepTwoFloat(finishedDistance));
        }
    }

    /**
     * Replaces any earlier callback. Passing null turns clicks off.
     */
    public void setCallBack(CallBack callback) {
        mCallback = callback;
    }

    /**
     * One method per button, each receiving the same arguments.
     */
    public interface CallBack {
        void onStart(double planningDistance, double finishedDistance, ImageButton mStartButton, ImageButton mStopButton, ImageButton mPauseButton);

        void onPause(double planningDistance, double finishedDistance, ImageButton mStartButton, ImageButton mStopButton, ImageButton mPauseButton);

        void onStop(double planningDistance, double finishedDistance, ImageButton mStartButton, ImageButton mStopButton, ImageButton mPauseButton);
    }

}
