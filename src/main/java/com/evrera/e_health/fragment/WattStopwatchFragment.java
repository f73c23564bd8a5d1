/*
 * Holds a WattStopwatchView and passes time and watt values through to it. The setters ignore
 * calls made before findView has bound the view. The getters read the view directly, so they must
 * only be called after findView.
 */
package com.evrera.e_health.fragment;

import android.view.View;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.view.WattStopwatchView;

public class WattStopwatchFragment extends BaseFragment {
	private WattStopwatchView mStopWatchView;

	@Override
	public int onSetLayoutId() {
		return R.layout.fragment_watt_stop_watch;
	}

	@Override
	public void initDate() {

	}

	@Override
	public void findView(View rootView) {
		mStopWatchView = (WattStopwatchView) rootView.findViewById(R.id.mStopWatchView);
	}

	@Override
	public void setOnClick() {

	}

	@Override
	public void initView() {

	}

	/**
	 * Forwards the minute and second parts; dropped silently if the view is not bound yet.
	 */
	public void setTime(int wattMinute, int wattSecond) {
		if(mStopWatchView != null) {
			mStopWatchView.setTime(wattMinute, wattSecond);
		}
	}

	public void setWatt(int watt) {
		if(mStopWatchView != null) {
			mStopWatchView.setWatt(watt);
		}
	}

	/**
	 * Reads from the view itself, so findView must have run first.
	 */
	public int getMinute() {
		return mStopWatchView.getMinute();
	}

	public int getSecond() {
		return mStopWatchView.getSecond();
	}
}
