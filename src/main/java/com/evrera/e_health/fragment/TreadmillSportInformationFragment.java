/*
 * Shows live treadmill figures (time, distance, calories, speed, heart rate, incline, pace and
 * pace frequency) from a SportData, with an optional SportTarget. setSportData stores both and
 * calls refresh, which writes every field to its text view. initView calls refresh again, so data
 * passed before the view exists appears once it is built. The heart-rate icon's AnimationDrawable
 * is started and stopped by the host.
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

public class TreadmillSportInformationFragment extends BaseFragment {

    private TextView mTimeTextView;
    private TextView mLengthTextView;
    private TextView mCalTextView;
    private TextView mPaceFrequencyTextView;
    private TextView mSpeedTextView;
    private TextView mBpmTextView;
    private TextView mInclineTextView;
    private TextView mPaceTextView;
    private ImageView mBpmImageView;

    private AnimationDrawable mAnimationDrawable;

    /**
     * Not copied: refresh reads the current state of the objects passed in.
     */
    private SportData mSportData;
    private SportTarget mSportTarget;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_treadmill_sport_information;
    }

    @Override
    public void findView(View mainView) {
        mTimeTextView = (TextView) mainView.findViewById(R.id.mTimeTextView);
        mLengthTextView = (TextView) mainView.findViewById(R.id.mLengthTextView);
        mCalTextView = (TextView) mainView.findViewById(R.id.mCalTextView);
        mPaceFrequencyTextView = (TextView) mainView.findViewById(R.id.mPaceFrequencyTextView);
        mSpeedTextView = (TextView) mainView.findViewById(R.id.mSpeedTextView);
        mBpmTextView = (TextView) mainView.findViewById(R.id.mBpmTextView);
        mInclineTextView = (TextView) mainView.findViewById(R.id.mInclineTextView);
        mPaceTextView = (TextView) mainView.findViewById(R.id.mPaceTextView);
        mBpmImageView = (ImageView) mainView.findViewById(R.id.mBpmImageView);
    }

    @Override
    public void setOnClick() {

    }

    @Override
    public void initView() {
        AppContext.getInstance().setNumTextTypeface(mTimeTextView, mLengthTextView, mCalTextView,
                mPaceFrequencyTextView, mSpeedTextView, mBpmTextView, mInclineTextView, mPaceTextView);

        // Requires the image's drawable to be an AnimationDrawable, or the cast throws.
        mAnimationDrawable = (AnimationDrawable) mBpmImageView.getDrawable();

        // Shows any data that was set before the view was built.
        refresh();
    }

    @Override
    public void initDate() {

    }

    /**
     * Each setter below dereferences mSportData and relies on refresh having checked it for null.
     */
    private void setTime() {
        if (mTimeTextView != null) {
            mTimeTextView.setText(Utils.formatMinuteAndSecondToShow(mSportData.getTimeMinute(), mSportData.getTimeSecond()));
        }
    }

    private void setLength() {
        if (mLengthTextView != null) {
            // A target with a positive distance switches the view to remaining distance. Example:
            // target 5.0 and covered 1.25 show 3.75. The result is not clamped, so covering 6.0
            // shows -1.00.
            if (mSportTarget != null && mSportTarget.getDistance() > 0) {
                mLengthTextView.setText(Utils.formatKeepTwoFloat((mSportTarget.getDistance() - mSportData.getDistance())));
            } else {
                mLengthTextView.setText(Utils.formatKeepTwoFloat(mSportData.getDistance()));
            }
        }
    }

    private void setCal() {
        if (mCalTextView != null) {
            mCalTextView.setText(mSportData.getCalory()+"");
        }
    }

    private void setSpeed() {
        if (mSpeedTextView != null) {
            // Speed uses one decimal, while distance uses two.
            mSpeedTextView.setText(Utils.formatKeepOneFloat(mSportData.getSpeed()));
        }
    }

    private void setBpm() {
        if (mBpmTextView != null) {
            mBpmTextView.setText(mSportData.getBmp()+"");
        }
    }

    private void setIncline() {
        if (mInclineTextView != null) {
            mInclineTextView.setText(mSportData.getIncline()+"");
        }
    }

    private void setPace() {
        if (mPaceTextView != null) {
            mPaceTextView.setText(mSportData.getPace()+"");
        }
    }

    private void setPaceFrequency() {
        if (mPaceFrequencyTextView != null) {
            mPaceFrequencyTextView.setText(mSportData.getPaceFrequency()+"");
        }
    }

    /**
     * A null target shows covered distance. A null data object leaves the previous text in place.
     */
    public void setSportData(SportTarget mSportTarget, SportData mSportData) {
        this.mSportTarget = mSportTarget;
        this.mSportData = mSportData;

        refresh();
    }

    private void refresh() {
        // Each setter also skips a text view that is still null, so this is safe before findView.
        if(mSportData != null) {
            setTime();

            setLength();

            setCal();

            setSpeed();

            setBpm();

            setIncline();

            setPace();

            setPaceFrequency();
        }
    }

    /**
     * Has no effect until initView has read the drawable, and stopBpmAnim behaves the same way.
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
