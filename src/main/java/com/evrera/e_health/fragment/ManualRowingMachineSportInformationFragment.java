/*
 * Shows live readings for a manual rowing machine (time, distance, calories, strokes, heart rate,
 * spm and watts) and runs a heart-rate image animation. findView binds the views, then initView
 * applies the numeric typeface, captures the animation drawable and draws any data it already
 * holds. setSportData stores the target and the data, then redraws through refresh, which does
 * nothing until data has been supplied.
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

public class ManualRowingMachineSportInformationFragment extends BaseFragment {

	private TextView mTimeTextView;
	private TextView mLengthTextView;
	private TextView mCalTextView;
	private TextView mStrokesTextView;
	private TextView mBpmTextView;
	private TextView mSpmTextView;
	private TextView mWattTextView;
	private ImageView mBpmImageView;
	/**
	 * Captured in initView from the heart-rate image. It stays null before then, which makes the
	 * start and stop calls no-ops.
	 */
	private AnimationDrawable mAnimationDrawable;
	private SportData mSportData;
	private SportTarget mSportTarget;

	@Override
	public int onSetLayoutId() {
		return R.layout.fragment_manual_rowing_machine_sport_information;
	}

	@Override
	public void findView(View view) {
		mTimeTextView = (TextView) view.findViewById(R.id.mTimeTextView);
		mLengthTextView = (TextView) view.findViewById(R.id.mLengthTextView);
		mCalTextView = (TextView) view.findViewById(R.id.mCalTextView);
		mStrokesTextView = (TextView) view.findViewById(R.id.mStrokesTextView);
		mBpmTextView = (TextView) view.findViewById(R.id.mBpmTextView);
		mSpmTextView = (TextView) view.findViewById(R.id.mSpmTextView);
		mWattTextView = (TextView) view.findViewById(R.id.mWattTextView);
		mBpmImageView = (ImageView) view.findViewById(R.id.mBpmImageView);
	}

	@Override
	public void initView() {
		// The numeric typeface is applied to every reading view before the first draw.
		AppContext.getInstance().setNumTextTypeface(mTimeTextView,
				mLengthTextView, mCalTextView, mStrokesTextView, mBpmTextView,
				mSpmTextView, mWattTextView);
		// The image's drawable must be an AnimationDrawable, or this cast throws a
		// ClassCastException.
		mAnimationDrawable = (AnimationDrawable) mBpmImageView.getDrawable();
		// Draws data that setSportData stored before the views existed.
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
			// With a positive target distance the remaining distance is shown, so a target of 2.00
			// with 0.75 rowed shows 1.25. Otherwise the distance rowed is shown.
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
	 * Takes the target first. Either argument may be null: a null target shows plain distance, and
	 * null data leaves the views unchanged.
	 */
	public void setSportData(SportTarget sportTarget, SportData sportData) {
		this.mSportTarget = sportTarget;
		this.mSportData = sportData;
		refresh();
	}

	/**
	 * The setters read mSportData without checking it, so this guard must stay ahead of them.
	 */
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
