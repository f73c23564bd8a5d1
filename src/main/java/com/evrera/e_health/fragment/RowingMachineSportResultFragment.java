/*
 * Shows the summary of a finished rowing session: time, distance, calories, heart rate and
 * strokes. setData, called through the SportResultFragment type, stores the data and refreshes.
 * initView refreshes again once findView has looked up the views, so either order works. Each
 * setter skips its work while its view or the data is null.
 */
package com.evrera.e_health.fragment;

import android.view.View;
import android.widget.TextView;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;

public class RowingMachineSportResultFragment extends SportResultFragment {

    private TextView mSportTimeTextView;
    private TextView mSportLengthTextView;
    private TextView mSportKCalTextView;
    private TextView mSportBmpTextView;
    private TextView mSportStrokesTextView;

    private SportData mSportData;
    private SportTarget mSportTarget;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_rowing_machine_sport_result;
    }

    @Override
    public void findView(View inflateView) {
        mSportTimeTextView = (TextView) inflateView.findViewById(R.id.mSportTimeTextView);
        mSportLengthTextView = (TextView) inflateView.findViewById(R.id.mSportLengthTextView);
        mSportKCalTextView = (TextView) inflateView.findViewById(R.id.mSportKCalTextView);
        mSportBmpTextView = (TextView) inflateView.findViewById(R.id.mSportBmpTextView);
        mSportStrokesTextView = (TextView) inflateView.findViewById(R.id.mSportStrokesTextView);

        AppContext.getInstance().setNumTextTypeface(
                mSportTimeTextView,
                mSportLengthTextView,
                mSportKCalTextView,
                mSportBmpTextView,
                mSportStrokesTextView);
    }

    @Override
    public void initView() {
        refreshData();
    }

    @Override
    public void setOnClick() {

    }

    @Override
    public void initDate() {

    }

    private void refreshData() {
        setTime();
        setDistance();
        setCalories();
        setBpm();
        setStrokes();
    }

    private void setStrokes() {
        if (mSportStrokesTextView != null && mSportData != null) {
            mSportStrokesTextView.setText("" + mSportData.getStrokes());
        }
    }

    private void setBpm() {
        if (mSportBmpTextView != null && mSportData != null) {
            mSportBmpTextView.setText("" + mSportData.getBmp());
        }
    }

    private void setCalories() {
        if (mSportKCalTextView != null && mSportData != null) {
            mSportKCalTextView.setText("" + mSportData.getCalory());
        }
    }

    private void setDistance() {
        if (mSportLengthTextView != null && mSportData != null) {
            // Distance is always the amount covered, with no countdown against a target.
            mSportLengthTextView.setText(Utils.formatKeepTwoFloat(mSportData.getDistance()));
        }
    }

    private void setTime() {
        if (mSportTimeTextView != null && mSportData != null) {
            // With a positive time target the view counts down the time left. When no time has
            // elapsed yet it shows the whole target as minutes with 0 seconds.
            if (mSportTarget != null && mSportTarget.getTime() > 0) {
                if (mSportData.getTimeMinute() == 0 && mSportData.getTimeSecond() == 0) {
                    mSportTimeTextView.setText(Utils.formatMinuteAndSecondToShow(mSportTarget.getTime(), 0));
                } else {
                    // A partial minute borrows one from the remaining minutes: target 30 with 12
                    // min 20 s elapsed gives 30 - 12 - 1 = 17 min and 40 s, while 12 min 0 s
                    // borrows nothing and gives 18 min and 0 s.
                    int minute = mSportTarget.getTime() - mSportData.getTimeMinute() - (60 - mSportData.getTimeSecond() == 60 ? 0 : 1);
                    // a full minute left over shows as 0 seconds, not 60
                    int second = (60 - mSportData.getTimeSecond()) % 60;
                    mSportTimeTextView.setText(Utils.formatMinuteAndSecondToShow(minute, second));
                }
            } else {
                mSportTimeTextView.setText(Utils.formatMinuteAndSecondToShow(mSportData.getTimeMinute(), mSportData.getTimeSecond()));
            }
        }
    }

    @Override
    public void setData(SportData sportData, SportTarget sportTarget) {
        mSportData = sportData;
        mSportTarget = sportTarget;
        refreshData();
    }
}
