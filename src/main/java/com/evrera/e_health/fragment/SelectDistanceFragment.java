/*
 * Lets the user pick a two-digit number, tens and units, on two wheels over the digits 0 to 9, and
 * never allows a value below 1. initView fills, styles and wires each wheel. getDistance combines
 * the two selections, and changeToDefault restores 0, 1.
 */
package com.evrera.e_health.fragment;

import android.view.View;

import cn.qqtheme.framework.widget.WheelView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.util.WheelStyleUtil;

public class SelectDistanceFragment extends BaseFragment {
    /**
     * The position of each item equals the digit it shows, which getDistance relies on.
     */
    private String[] numbers = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private WheelView mFirstWheelView, mSecondWheelView;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_select_distance;
    }

    @Override
    public void findView(View rootView) {
        mSecondWheelView = (WheelView) rootView.findViewById(R.id.mSecondWheelView);
        mFirstWheelView = (WheelView) rootView.findViewById(R.id.mFirstWheelView);
    }

    @Override
    public void initView() {
        mFirstWheelView.setItems(numbers, 0);
        // Items are set before styling; the field then takes the wheel that the style helper
        // returns.
        mFirstWheelView = WheelStyleUtil.createSportSettingStyle(mFirstWheelView);
        mFirstWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int i) {
                // Only 0, 0 is below 1, so forcing the units wheel to 1 gives the minimum value of
                // 1.
                if (getDistance() < 1) {
                    mSecondWheelView.setSelectedIndex(1);
                }
            }
        });
        mSecondWheelView.setItems(numbers, 1);
        mSecondWheelView = WheelStyleUtil.createSportSettingStyle(mSecondWheelView);
        mSecondWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int i) {
                if (getDistance() < 1) {
                    mSecondWheelView.setSelectedIndex(1);
                }
            }
        });
    }

    @Override
    public void initDate() {

    }

    @Override
    public void setOnClick() {

    }

    public int getDistance() {
        // Tens index times 10 plus units index: 2 and 5 give 25.
        return mFirstWheelView.getSelectedIndex() * 10 + mSecondWheelView.getSelectedIndex();
    }

    public void changeToDefault() {
        mFirstWheelView.setSelectedIndex(0);
        mSecondWheelView.setSelectedIndex(1);
    }
}
