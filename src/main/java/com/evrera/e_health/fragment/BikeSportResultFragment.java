/*
 * Shows the summary of a finished bike workout: time, distance, calories, heart rate and average
 * speed. setData (an override of SportResultFragment) stores the data and the target and redraws,
 * and initView redraws from the stored fields, so data given before the views exist still appears.
 * Each setter does nothing while its view or the data is null.
 */
package com.evrera.e_health.fragment;

import android.view.View;
import android.widget.TextView;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;

public class BikeSportResultFragment extends SportResultFragment {

	private TextView mSportTimeTextView;
	private TextView mSportLengthTextView;
	private TextView mSportKCalTextView;
	private TextView mSportBmpTextView;
	private TextView mSportSpeedTextView;

	private SportData mSportData;
	private SportTarget mSportTarget;

	@Override
	public void findView(View view) {
		mSportTimeTextView = (TextView) view
				.findViewById(R.id.mSportTimeTextView);
		mSportLengthTextView = (TextView) view
				.findViewById(R.id.mSportLengthTextView);
		mSportKCalTextView = (TextView) view
				.findViewById(R.id.mSportKCalTextView);
		mSportBmpTextView = (TextView) view
				.findViewById(R.id.mSportBmpTextView);
		mSportSpeedTextView = (TextView) view
				.findViewById(R.id.mSportSpeedTextView);
		// Unlike the information fragments, this one applies the numeric typeface as soon as the
		// views are bound rather than in initView.
		AppContext.getInstance().setNumTextTypeface(mSportTimeTextView,
				mSportLengthTextView,
				mSportKCalTextView,
				mSportBmpTextView
				, mSportSpeedTextView);
	}

	@Override
	public void initView() {
		refreshData();
	}

	private void refreshData() {
		setTime();
		setDistance();
		setCalories();
		setBpm();
		setSpeed();

	}

	private void setCalories() {
		if (mSportKCalTextView != null && mSportData != null) {
			mSportKCalTextView.setText(mSportData.getCalory() + "");
		}
	}

	private void setBpm() {
		if (mSportBmpTextView != null && mSportData != null) {
			mSportBmpTextView.setText(mSportData.getBmp() + "");
		}
	}

	private void setSpeed() {
		if (mSportSpeedTextView != null && mSportData != null) {
			// Elapsed time in hours: 12 min 30 s is 750 s, and 750 / 3600 gives about 0.2083 h.
			double hour = (mSportData.getTimeMinute() * 60 + mSportData
					.getTimeSecond()) / 60d / 60d;
			double speed = 0;
			// A zero elapsed time leaves the speed at 0 instead of dividing by zero. Otherwise 5.0
			// distance over 0.2083 h shows 24.00.
			if (hour != 0)
				speed = mSportData.getDistance() / hour;
			mSportSpeedTextView.setText(Utils.formatKeepTwoFloat(speed));
		}
	}

	private void setDistance() {
		if (mSportLengthTextView != null && mSportData != null) {
			mSportLengthTextView.setText(Utils.formatKeepTwoFloat(mSportData
					.getDistance()));
		}
	}

	private void setTime() {
		if (mSportTimeTextView != null && mSportData != null) {
			// 有目标时间时显示剩余时间
			if (mSportTarget != null && mSportTarget.getTime() > 0) {
				// Before any time has elapsed the full target is shown, so a 30-minute target
				// shows 30 minutes and 0 seconds.
				if (mSportData.getTimeMinute() == 0
						&& mSportData.getTimeSecond() == 0) {
					mSportTimeTextView.setText(Utils
							.formatMinuteAndSecondToShow(
									mSportTarget.getTime(), 0));
				} else {
					// Remaining time borrows a minute from the seconds part: target 30, elapsed
					// 5:20 gives 30-5=25, second=60-20=40, and the borrow makes minute 24, so
					// 24:40; elapsed 5:00 gives second=0 and no borrow, so 25:00.
					int minute = mSportTarget.getTime()
							- mSportData.getTimeMinute();
					int second = (60 - mSportData.getTimeSecond()) % 60;
					minute -= second != 0 ? 1 : 0;

					mSportTimeTextView.setText(Utils
							.formatMinuteAndSecondToShow(minute, second));
				}
			} else {
				// With no target time, the elapsed minutes and seconds are shown unchanged.
				mSportTimeTextView.setText(Utils
						.formatMinuteAndSecondToShow(mSportData
								.getTimeMinute(), mSportData.getTimeSecond()));
			}
		}
	}

	@Override
	public int onSetLayoutId() {
		return R.layout.fragment_bike_sport_result;
	}

	@Override
	public void initDate() {
	}

	@Override
	public void setOnClick() {
	}

	/**
	 * The data comes first and the target second, the reverse of setSportData in the information
	 * fragments.
	 */
	@Override
	public void setData(SportData sportData, SportTarget sportTarget) {
		this.mSportData = sportData;
		mSportTarget = sportTarget;
		refreshData();
	}
}
