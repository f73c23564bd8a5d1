/*
 * Shows live readings for a bike workout (time, distance, calories, incline, speed, heart rate,
 * rpm and watts) and runs a heart-rate image animation. findView binds the views, then initView
 * reads the arguments to decide whether the incline row is shown, applies the numeric typeface,
 * captures the animation drawable and draws any data it already holds. setSportData stores the
 * target and the data, then redraws through refresh. refresh does nothing while no data is held,
 * so data supplied before the views exist appears once initView runs.
 */
package com.evrera.e_health.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;

public class BikeSportInformationFragment extends BaseFragment {

	/** 是否显示是否有坡度 */
	public static final String TAG_MAX_INCLINE = "tag_max_incline";
	/**
	 * Argument key for a boolean that is read into isRaceBike, defaulting to false when the key is
	 * absent.
	 */
	public static final String TAG_IS_RACE_BIKE = "tag_is_race_bike";
	private LinearLayout mInclineLayout;
	private TextView mTimeTextView;
	private TextView mLengthTextView;
	private TextView mCalTextView;
	private TextView mInclineTextView;
	private TextView mSpeedTextView;
	private TextView mBpmTextView;
	private TextView mRpmTextView;
	private TextView mWattTextView;
	private ImageView mBpmImageView;
	private AnimationDrawable mAnimationDrawable;

	/**
	 * Becomes true only when the argument max incline is above zero, and decides whether the
	 * incline row is visible or gone.
	 */
	private boolean isIncline = false;
	private boolean isRaceBike = false;
	private SportData mSportData;
	private SportTarget mSportTarget;

	@Override
	public int onSetLayoutId() {
		return R.layout.fragment_bike_sport_information;
	}

	@Override
	public void findView(View view) {
		mInclineLayout = (LinearLayout) view.findViewById(R.id.mInclineLayout);
		mTimeTextView = (TextView) view.findViewById(R.id.mTimeTextView);
		mLengthTextView = (TextView) view.findViewById(R.id.mLengthTextView);
		mCalTextView = (TextView) view.findViewById(R.id.mCalTextView);
		mInclineTextView = (TextView) view.findViewById(R.id.mInclineTextView);
		mSpeedTextView = (TextView) view.findViewById(R.id.mSpeedTextView);
		mBpmTextView = (TextView) view.findViewById(R.id.mBpmTextView);
		mRpmTextView = (TextView) view.findViewById(R.id.mRpmTextView);
		mWattTextView = (TextView) view.findViewById(R.id.mWattTextView);
		mBpmImageView = (ImageView) view.findViewById(R.id.mBpmImageView);
	}

	@Override
	public void initView() {
		Bundle bundle = null;

		if ((bundle = getArguments()) != null) {
			// Bundle.getInt returns 0 for a missing key, so a bundle without this key leaves the
			// incline row hidden.
			int maxIncline = bundle.getInt(TAG_MAX_INCLINE);
			if (maxIncline > 0) {
				isIncline = true;
			}
			isRaceBike = getArguments().getBoolean(TAG_IS_RACE_BIKE, false);
		}

		if (isIncline) {
			mInclineLayout.setVisibility(View.VISIBLE);
		} else {
			mInclineLayout.setVisibility(View.GONE);
		}
		AppContext.getInstance().setNumTextTypeface(mTimeTextView,
				mLengthTextView, mCalTextView, mInclineTextView,
				mSpeedTextView, mBpmTextView, mRpmTextView, mWattTextView);
		// The image's drawable must be an AnimationDrawable, or this cast throws a
		// ClassCastException.
		mAnimationDrawable = (AnimationDrawable) mBpmImageView.getDrawable();
		// Draws data that setSportData stored before the views existed; the setters skip views
		// that are still null.
		refresh();
	}

	@Override
	public void initDate() {
	}

	@Override
	public void setOnClick() {
	}

	private void setTime() {
		if (mTimeTextView != null) {
			mTimeTextView.setText(Utils.formatMinuteAndSecondToShow(
					mSportData.getTimeMinute(), mSportData.getTimeSecond()));
		}
	}

	private void setLength() {
		if (mLengthTextView != null) {
			// With a distance target the remaining distance is shown instead of the covered one,
			// so a target of 10.00 with 3.25 covered shows 6.75.
			if (mSportTarget != null && mSportTarget.getDistance() > 0) {
				mLengthTextView.setText(Utils.formatKeepTwoFloat(mSportTarget
						.getDistance() - mSportData.getDistance()));
			} else {
				mLengthTextView.setText(Utils.formatKeepTwoFloat(mSportData
						.getDistance()));
			}
		}
	}

	private void setCal() {
		if (mCalTextView != null) {
			// Concatenating with the empty string turns the number into text, because setText
			// needs a CharSequence and not an int.
			mCalTextView.setText("" + mSportData.getCalory());
		}
	}

	private void setIncline() {
		if (mInclineTextView != null) {
			mInclineTextView.setText("" + mSportData.getIncline());
		}
	}

	private void setSpeed() {
		if (mSpeedTextView != null) {
			mSpeedTextView.setText(Utils.formatKeepOneFloat(mSportData
					.getSpeed()));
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

	/**
	 * The target comes first here, while the result fragment's setData takes the data first. A
	 * null target makes setLength show the covered distance.
	 */
	public void setSportData(SportTarget sportTarget, SportData sportData) {
		this.mSportTarget = sportTarget;
		this.mSportData = sportData;
		refresh();
	}

	/**
	 * Every setter reads mSportData without checking it, so this null guard keeps them from
	 * running before any data has been supplied.
	 */
	private void refresh() {
		if (mSportData != null) {
			setTime();
			setLength();
			setCal();
			setIncline();
			setSpeed();
			setBpm();
			setRpm();
			setWatt();
		}
	}

	/**
	 * Does nothing before initView has captured the drawable, and the same holds for stopBpmAnim.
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
