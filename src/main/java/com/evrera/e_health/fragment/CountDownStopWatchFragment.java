/*
 * Holds minute, second, threshold (thr) and heart-rate values and forwards them to a
 * CountDownStopwatchView. Values set before the view is bound are kept in fields and pushed to the
 * view by initView, and the getters return the last values set whether or not a view exists.
 */
package com.evrera.e_health.fragment;

import android.view.View;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.view.CountDownStopwatchView;

public class CountDownStopWatchFragment extends BaseFragment {
	private CountDownStopwatchView mStopWatchView;
	private int mMinute;
	private int mSecond;
	private int mThr;
	private int mBpm;

	@Override
	public int onSetLayoutId() {
		return R.layout.fragment_count_down_stopwatch;
	}

	@Override
	public void findView(View view) {
		mStopWatchView = (CountDownStopwatchView) view
				.findViewById(R.id.mStopWatchView);
	}

	@Override
	public void initView() {
		setTime(mMinute, mSecond);
		setThr(mThr);
		setBpm(mBpm);
	}

	@Override
	public void initDate() {
	}

	@Override
	public void setOnClick() {
	}

	/**
	 * The fields are written even when the view is null so that initView can replay them later.
	 * Each setter follows this pattern.
	 */
	public void setTime(int minute, int second) {
		mMinute = minute;
		mSecond = second;
		if (mStopWatchView != null) {
			mStopWatchView.setTime(minute, second);
		}
	}

	public int getMinute() {
		return mMinute;
	}

	public int getSecond() {
		return mSecond;
	}

	public void setThr(int thr) {
		mThr = thr;
		if (mStopWatchView != null) {
			mStopWatchView.setThr(mThr);
		}
	}

	public void setBpm(int bpm) {
		mBpm = bpm;
		if (mStopWatchView != null) {
			mStopWatchView.setBpm(mBpm);
		}
	}

	public int getThr() {
		return mThr;
	}

	public int getBpm() {
		return mBpm;
	}
}
