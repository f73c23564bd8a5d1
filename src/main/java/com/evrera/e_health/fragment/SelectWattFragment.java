/*
 * Lets the user pick a number from three wheels of a different wheel library, read as hundreds,
 * tens and units. initView sets each wheel's style, no skin, a NumberWheelAdapter, wheel size 3
 * and the starting positions 1, 0, 0. initDate then gives each wheel the inherited wheelData, and
 * getWatt combines the selected items. No listener here enforces a minimum value.
 */
package com.evrera.e_health.fragment;

import android.view.View;

import com.wx.wheelview.widget.WheelView;
import com.evrera.e_health.R;
import com.evrera.e_health.adapter.NumberWheelAdapter;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.util.WheelStyleCreater;

public class SelectWattFragment extends BaseFragment {
    private WheelView mFirstWheelView, mSecondWheelView, mThirdWheelView;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_select_watt;
    }

    @Override
    public void findView(View rootView) {
        mFirstWheelView = (WheelView) rootView.findViewById(R.id.mFirstWheelView);
        mSecondWheelView = (WheelView) rootView.findViewById(R.id.mSecondWheelView);
        mThirdWheelView = (WheelView) rootView.findViewById(R.id.mThirdWheelView);
    }

    @Override
    public void initView() {
        mFirstWheelView.setStyle(WheelStyleCreater.createSportSettingWheelStyle());
        mSecondWheelView.setStyle(WheelStyleCreater.createSportSettingWheelStyle());
        mThirdWheelView.setStyle(WheelStyleCreater.createSportSettingWheelStyle());
        mFirstWheelView.setSkin(WheelView.Skin.None);
        mSecondWheelView.setSkin(WheelView.Skin.None);
        mThirdWheelView.setSkin(WheelView.Skin.None);
        mFirstWheelView.setWheelAdapter(new NumberWheelAdapter(getActivity()));
        mSecondWheelView.setWheelAdapter(new NumberWheelAdapter(getActivity()));
        mThirdWheelView.setWheelAdapter(new NumberWheelAdapter(getActivity()));
        mFirstWheelView.setWheelSize(3);
        mSecondWheelView.setWheelSize(3);
        mThirdWheelView.setWheelSize(3);
        // Starting positions are set here, before initDate supplies the data.
        mFirstWheelView.setSelection(1);
        mSecondWheelView.setSelection(0);
        mThirdWheelView.setSelection(0);

    }

    @Override
    public void initDate() {
        // All three wheels get the same wheelData as their items.
        mFirstWheelView.setWheelData(wheelData);
        mSecondWheelView.setWheelData(wheelData);
        mThirdWheelView.setWheelData(wheelData);
    }

    @Override
    public void setOnClick() {

    }

    public int getWatt() {
        // Uses the selected items, not positions, cast to Integer, so wheelData must hold Integer
        // values. Selected items 1, 0 and 0 give 100.
        return (Integer) mFirstWheelView.getSelectionItem() * 100 + (Integer) mSecondWheelView.getSelectionItem() * 10 + (Integer) mThirdWheelView.getSelectionItem();
    }
}
