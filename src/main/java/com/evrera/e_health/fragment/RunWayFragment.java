/*
 * Drives a runway view with the distance covered and shows a laps count, speed text and incline
 * text. findView binds the views and fixes the track length at 400, the same figure setData
 * divides by to count laps. setData animates the runway from the distance kept in distanceBefore
 * to the new one. The two text setters do nothing until findView has bound their views.
 */
package com.evrera.e_health.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.view.RunwayView;

public class RunWayFragment extends BaseFragment {
    private RunwayView mRunwayView;
    private TextView mTextLaps;
    private TextView mSpeedText,mInclineText;
    private double distanceBefore = 0;


    @Override
    public void findView(View rootView) {
        mRunwayView = (RunwayView) rootView.findViewById(R.id.mRunwayView);
        mTextLaps = (TextView) rootView.findViewById(R.id.mTextLaps);
        mRunwayView.setLength(400.0F);
        mSpeedText = (TextView) rootView.findViewById(R.id.mSpeedText);
        mInclineText= (TextView) rootView.findViewById(R.id.mInclineText);
    }

    @Override
    public void initView() {
        distanceBefore = 0;
    }

    @Override
    public void initDate() {
    }

    @Override
    public void setOnClick() {
    }

    public void setData(double distanceMeters) {
        if (mRunwayView == null) {
            return;
        }
        // 如果距离变化量很小，就不开启动画
        if (Math.abs(distanceMeters - distanceBefore) > 0.000001) {
            // Animates over 550 ms from the previous distance to the new one; the update listener
            // below passes each intermediate value to the runway.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", (float) distanceBefore, (float) distanceMeters);
            animator.setDuration(550);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (mRunwayView != null) {
                        mRunwayView.setHasRun((float) animation.getAnimatedValue());
                    }
                }
            });
            animator.start();
            // Stored right after start, so a call that comes in mid-animation starts from this
            // call's target rather than from the value currently drawn.
            distanceBefore = distanceMeters;
        }
        // Counts whole laps only, because the cast truncates: 950 m shows 2 laps. This line runs
        // even when no animation was started.
        mTextLaps.setText(getString(R.string.laps) + (int) (distanceMeters / 400.0));
    }

    public void setSpeedText(String speed){
        if(mSpeedText != null){
            mSpeedText.setText(speed);
        }
    }

    public void setInclineText(String incline){
        if(mInclineText != null){
            mInclineText.setText(incline);
        }
    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_run_way;
    }
}
