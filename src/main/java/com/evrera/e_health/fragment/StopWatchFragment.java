/*
 * Wraps a QuickStartStopwatchView so that its host can set and read a minute and second value.
 */
package com.evrera.e_health.fragment;

import android.view.View;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.view.QuickStartStopwatchView;

public class StopWatchFragment extends BaseFragment {

    private QuickStartStopwatchView mStopWatchView;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_stop_watch;
    }

    @Override
    public void findView(View mainView) {
        mStopWatchView = (QuickStartStopwatchView) mainView.findViewById(R.id.mStopWatchView);
    }

    @Override
    public void setOnClick() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initDate() {

    }

    /**
     * Does nothing until findView has bound the stopwatch view, so a time set earlier is not kept.
     */
    public void setTime(int minute, int second) {
        if (mStopWatchView != null) {
            mStopWatchView.setTime(minute, second);
        }
    }

    /**
     * Unlike setTime, this getter and getSecond have no null check, so they need findView to have
     * run first.
     */
    public int getMinute() {
        return mStopWatchView.getMinute();
    }

    public int getSecond() {
        return mStopWatchView.getSecond();
    }
}
