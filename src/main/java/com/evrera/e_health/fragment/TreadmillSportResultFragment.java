/*
 * Shows a finished treadmill workout in six number views: time, distance, calories, pace, pace
 * frequency and speed. setData stores the workout data and the optional target and refreshes at
 * once, and initView refreshes again once the views exist, so either order of calls fills the
 * screen. Each setter does nothing while its view or the data is still null. When a target with a
 * positive value is set, time, distance and calories show what is left of the target rather than
 * what was done.
 */
package com.evrera.e_health.fragment;

import android.view.View;
import android.widget.TextView;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;

public class TreadmillSportResultFragment extends SportResultFragment {
	private SportData mSportData;
	private SportTarget mSportTarget;
	/**
	 * Bound in findView; until then every setter skips its view.
	 */
	private TextView mSportTimeTextView,mSportLengthTextView,mSportKCalTextView,mPaceTextView,mPaceFrequencyTextView,mSportSpeedTextView;


	@Override
	 public int onSetLayoutId() {
		return R.layout.fragment_treadmill_sport_result;
	}

	@Override
	public void initDate() {

	}

	@Override
	public void findView(View rootView) {
		mSportTimeTextView = (TextView) rootView.findViewById(R.id.mSportTimeTextView);
		mSportLengthTextView = (TextView) rootView.findViewById(R.id.mSportLengthTextView);
		mSportKCalTextView = (TextView) rootView.findViewById(R.id.mSportKCalTextView);
		mPaceTextView = (TextView) rootView.findViewById(R.id.mPaceTextView);
		mPaceFrequencyTextView = (TextView) rootView.findViewById(R.id.mPaceFrequencyTextView);
		mSportSpeedTextView = (TextView) rootView.findViewById(R.id.mSportSpeedTextView);

		AppContext.getInstance().setNumTextTypeface(mSportTimeTextView, mSportLengthTextView, mSportKCalTextView,
				mPaceTextView, mPaceFrequencyTextView, mSportSpeedTextView);
	}

	@Override
	public void setOnClick() {

	}

	@Override
	public void initView() {
		refreshData();
	}

	/**
	 * Called from both initView and setData, because setData can arrive before or after the views
	 * are found.
	 */
	private void refreshData() {
		setTime();
		setDistance();
		setCalories();
		setPace();
		setPaceFrequency();
		setSpeed();
	}

	private void setSpeed() {
		if (mSportSpeedTextView != null && mSportData != null) {
			// Elapsed time in seconds, from the minute and second parts of the data.
			double second = mSportData.getTimeMinute() * 60.0 + mSportData.getTimeSecond();
			double distance = mSportData.getDistance();
			if(mSportTarget != null) {
				double targetSecond = mSportTarget.getTime() * 60.0;
				// use the remaining time only while the target time has not been reached
				if (targetSecond > second) {
					second = targetSecond - second;
				}
				// With any target, even one whose distance is 0, the distance becomes the absolute
				// gap between target and done distance; with a 0 target that is simply the done
				// distance.
				distance = Math.abs(mSportTarget.getDistance() - mSportData.getDistance());
			}
			double time = second / 60;
			// Distance per minute times 60, so distance per hour; for example 2 over 1200 seconds
			// is 20 minutes, and 2 / 20 * 60 gives 6. The small threshold stops a division by zero
			// when no time has passed.
			double speed = time > 0.00001 ? distance / time * 60 : 0;
			mSportSpeedTextView.setText(Utils.formatKeepTwoFloat(speed));
		}
	}

	private void setPace() {
		if (mPaceTextView != null && mSportData != null) {
			mPaceTextView.setText("" + mSportData.getPace());
		}
	}

	private void setPaceFrequency() {
		if (mPaceFrequencyTextView != null && mSportData != null) {
			mPaceFrequencyTextView.setText("" + mSportData.getPaceFrequency());
		}
	}

	private void setCalories() {
		if (mSportKCalTextView != null && mSportData!= null) {
			// A calorie target counts only when it is positive; the view then shows target minus
			// burned.
			if(mSportTarget != null && mSportTarget.getCalories() > 0) {
				mSportKCalTextView.setText("" + (mSportTarget.getCalories() - mSportData.getCalory()));
			} else {
				mSportKCalTextView.setText("" + mSportData.getCalory());
			}
		}
	}

	private void setDistance() {
		if (mSportLengthTextView != null && mSportData != null) {
			// As with calories, only a positive target distance switches the view to the remaining
			// distance, kept to two decimals.
			if(mSportTarget != null && mSportTarget.getDistance() > 0) {
				mSportLengthTextView.setText(Utils.formatKeepTwoFloat(mSportTarget.getDistance() - mSportData.getDistance()));
			} else {
				mSportLengthTextView.setText(Utils.formatKeepTwoFloat(mSportData.getDistance()));
			}
		}
	}

	/**
	 * Example: a 30 min target with 10:20 done gives 20 minutes and 40 seconds, and one borrowed
	 * minute makes it 19:40; 10:00 done borrows none and gives 20:00.
	 */
	private void setTime() {
		if (mSportTimeTextView != null && mSportData != null) {
			if(mSportTarget != null && mSportTarget.getTime() > 0) {
				// Nothing done yet shows the whole target time as minutes with 0 seconds.
				if(mSportData.getTimeMinute() == 0 && mSportData.getTimeSecond() == 0) {
					mSportTimeTextView.setText(Utils.formatMinuteAndSecondToShow(mSportTarget.getTime(), 0));
				} else {
					int minute = mSportTarget.getTime() - mSportData.getTimeMinute();
					// The modulo turns 60 back into 0, so a whole minute done needs no borrowed
					// minute.
					int second = (60 - mSportData.getTimeSecond()) % 60;
					minute = minute - (second != 0 ? 1 : 0);
					mSportTimeTextView.setText(Utils.formatMinuteAndSecondToShow(minute, second));
				}
			} else {
				mSportTimeTextView.setText(Utils.formatMinuteAndSecondToShow(mSportData.getTimeMinute(),
						mSportData.getTimeSecond()));
			}
		}
	}

	@Override
	public void setData(SportData sportData, SportTarget sportTarget) {
		this.mSportData = sportData;
		this.mSportTarget = sportTarget;
		refreshData();
	}
}
