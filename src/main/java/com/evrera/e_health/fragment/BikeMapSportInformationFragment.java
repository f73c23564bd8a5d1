/*
 * Map-page panel that shows time, distance, calories, speed, heart rate, rpm and watts for the
 * current SportData. setSportData stores the data and optional target and calls refresh. Each
 * field setter writes only if its view exists, and refresh skips everything while data is null.
 * initView calls refresh again so that data set before the views existed still appears. It also
 * takes the heart image's drawable for the heart-rate animation, which can then be started and
 * stopped.
 */
package com.evrera.e_health.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;

/**
 * Map页面的运动信息Fragment
 */
public class BikeMapSportInformationFragment extends BaseFragment {
    private TextView mTimeTextView;
    private TextView mLengthTextView;
    private TextView mCalTextView;
    private TextView mSpeedTextView;
    private TextView mBpmTextView;
    private TextView mRpmTextView;
    private TextView mWattTextView;
    private ImageView mBpmImageView;
    /**
     * Null until initView runs, so the start and stop calls before then do nothing.
     */
    private AnimationDrawable mAnimationDrawable;
    private SportData mSportData;
    private SportTarget mSportTarget;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_map_sport_information;
    }

    @Override
    public void findView(View view) {
        mTimeTextView = (TextView) view.findViewById(R.id.mTimeTextView);
        mLengthTextView = (TextView) view.findViewById(R.id.mLengthTextView);
        mCalTextView = (TextView) view.findViewById(R.id.mCalTextView);
        mSpeedTextView = (TextView) view.findViewById(R.id.mSpeedTextView);
        mBpmTextView = (TextView) view.findViewById(R.id.mBpmTextView);
        mRpmTextView = (TextView) view.findViewById(R.id.mRpmTextView);
        mWattTextView = (TextView) view.findViewById(R.id.mWattTextView);
        mBpmImageView = (ImageView) view.findViewById(R.id.mBpmImageView);
    }

    @Override
    public void initView() {
        AppContext.getInstance().setNumTextTypeface(mTimeTextView, mLengthTextView, mCalTextView, mSpeedTextView, mBpmTextView, mRpmTextView, mWattTextView);
        // The cast assumes the image in the layout holds an AnimationDrawable.
        mAnimationDrawable = (AnimationDrawable) mBpmImageView.getDrawable();
        // Shows any data that arrived through setSportData before the views were found.
        refresh();
    }

    @Override
    public void setOnClick() {

    }

    /**
     * Each setter assumes mSportData is non-null. This holds because they are only called from
     * refresh, which checks it.
     */
    private void setTime() {
        if (mTimeTextView != null) {
            mTimeTextView.setText(Utils.formatMinuteAndSecondToShow(mSportData.getTimeMinute(), mSportData.getTimeSecond()));
        }
    }

    private void setLength() {
        if (mLengthTextView != null) {
            // With a positive target distance the remaining distance is shown. For example, target
            // 5.0 and done 1.25 shows 3.75. Otherwise the distance covered is shown.
            if (mSportTarget != null && mSportTarget.getDistance() > 0) {
                mLengthTextView.setText(Utils.formatKeepTwoFloat(mSportTarget.getDistance()-mSportData.getDistance()));
            } else {
                mLengthTextView.setText(Utils.formatKeepTwoFloat(mSportData.getDistance()));
            }
        }
    }

    private void setCal() {
        if (mCalTextView != null) {
            // Concatenating with "" turns the number into text.
            mCalTextView.setText("" + mSportData.getCalory());
        }
    }

    private void setSpeed() {
        if (mSpeedTextView != null) {
            mSpeedTextView.setText(Utils.formatKeepOneFloat(mSportData.getSpeed()));
        }
    }

    private void setBpm() {
        if (mBpmTextView != null) {
            mBpmTextView.setText("" + mSportData.getBmp());
        }
    }

    private void setRpm() {
        if (mRpmTextView != null) {
            mRpmTextView.setText("" + mSportData.getRpm());
        }
    }


    private void setWatt() {
        if (mWattTextView != null) {
            mWattTextView.setText("" + mSportData.getWatt());
        }
    }

    @Override
    public void initDate() {

    }

    /**
     * sportTarget may be null. Distance is then shown as covered rather than remaining.
     */
    public void setSportData(SportTarget sportTarget, SportData sportData) {
        mSportTarget = sportTarget;
        mSportData = sportData;
        refresh();
    }

    private void refresh() {
        // A null SportData leaves every label as it was.
        if (mSportData != null) {
            setTime();
            setLength();
            setCal();
            setSpeed();
            setBpm();
            setRpm();
            setWatt();
        }
    }

    /**
     * Does nothing before initView has found the drawable.
     */
    public void startBpmAnim() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }

    public void stopBpmAnim() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }
}
