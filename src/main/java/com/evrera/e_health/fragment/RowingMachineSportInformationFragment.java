/*
 * Shows live rowing values (time, distance, calories, strokes, heart rate, stroke rate and power)
 * and runs a heart-rate animation. setSportData stores the target and the data and then refreshes.
 * initView refreshes again once the views exist, so data given early is still shown. Each setter
 * checks its view for null and refresh checks the data, so calls made before findView or before
 * any data do nothing.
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

public class RowingMachineSportInformationFragment extends BaseFragment {

    private TextView mTimeTextView;
    private TextView mLengthTextView;
    private TextView mCalTextView;
    private TextView mStrokesTextView;
    private TextView mBpmTextView;
    private TextView mSpmTextView;
    private TextView mWattTextView;

    private ImageView mBpmImageView;
    private AnimationDrawable mAnimationDrawable;

    /**
     * Optional; only its distance is read here, to switch the length view to a countdown.
     */
    private SportTarget mSportTarget;
    private SportData mSportData;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_rowing_machine_sport_information;
    }

    @Override
    public void findView(View inflateView) {
        mTimeTextView = (TextView) inflateView.findViewById(R.id.mTimeTextView);
        mLengthTextView = (TextView) inflateView.findViewById(R.id.mLengthTextView);
        mCalTextView = (TextView) inflateView.findViewById(R.id.mCalTextView);
        mStrokesTextView = (TextView) inflateView.findViewById(R.id.mStrokesTextView);
        mBpmTextView = (TextView) inflateView.findViewById(R.id.mBpmTextView);
        mSpmTextView = (TextView) inflateView.findViewById(R.id.mSpmTextView);
        mWattTextView = (TextView) inflateView.findViewById(R.id.mWattTextView);
        mBpmImageView = (ImageView) inflateView.findViewById(R.id.mBpmImageView);
    }

    @Override
    public void initView() {
        AppContext.getInstance().setNumTextTypeface(
                mTimeTextView,
                mLengthTextView,
                mCalTextView,
                mStrokesTextView,
                mBpmTextView,
                mSpmTextView,
                mWattTextView);
        // Uses the drawable the layout gives mBpmImageView, which must be an AnimationDrawable for
        // this cast to succeed.
        mAnimationDrawable = (AnimationDrawable) mBpmImageView.getDrawable();
        refresh();
    }

    @Override
    public void setOnClick() {

    }

    @Override
    public void initDate() {

    }

    private void setTime() {
        if (mTimeTextView != null) {
            mTimeTextView.setText(Utils.formatMinuteAndSecondToShow(mSportData.getTimeMinute(), mSportData.getTimeSecond()));
        }
    }

    private void setLength() {
        if (mLengthTextView != null) {
            // With a positive distance target the view shows what is left, e.g. target 2.00 with
            // 0.75 covered shows 1.25; otherwise it shows the distance covered.
            if (mSportTarget != null && mSportTarget.getDistance() > 0) {
                mLengthTextView.setText(Utils.formatKeepTwoFloat(mSportTarget.getDistance() - mSportData.getDistance()));
            } else {
                mLengthTextView.setText(Utils.formatKeepTwoFloat(mSportData.getDistance()));
            }
        }
    }

    private void setCal() {
        if (mCalTextView != null) {
            mCalTextView.setText("" + mSportData.getCalory());
        }
    }

    private void setStrokes() {
        if (mStrokesTextView != null) {
            mStrokesTextView.setText("" + mSportData.getStrokes());
        }
    }

    private void setBpm() {
        if (mBpmTextView != null) {
            mBpmTextView.setText("" + mSportData.getBmp());
        }
    }

    private void setSpm() {
        if (mSpmTextView != null) {
            mSpmTextView.setText("" + mSportData.getSpm());
        }
    }

    private void setWatt() {
        if (mWattTextView != null) {
            mWattTextView.setText("" + mSportData.getWatt());
        }
    }

    /**
     * Stores both references as given and redraws at once; a null sportData skips the redraw.
     */
    public void setSportData(SportTarget sportTarget, SportData sportData) {
        mSportTarget = sportTarget;
        mSportData = sportData;
        refresh();
    }

    private void refresh() {
        if (mSportData != null) {
            setTime();
            setLength();
            setCal();
            setStrokes();
            setBpm();
            setSpm();
            setWatt();
        }
    }

    /**
     * Does nothing until initView has read the drawable.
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
