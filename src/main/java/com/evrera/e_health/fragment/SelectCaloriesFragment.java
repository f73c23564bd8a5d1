/*
 * Lets the user pick a number on three digit wheels, read as hundreds, tens and units, with a
 * floor of 9. initView styles each wheel and attaches a listener, and initDate fills the wheels
 * and preselects 0, 0, 9. getCalories combines the selected indexes into one value. Every listener
 * reads all three wheels, so all three must be bound and filled before the user scrolls.
 */
package com.evrera.e_health.fragment;

import android.view.View;

import cn.qqtheme.framework.widget.WheelView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.util.WheelStyleUtil;

public class SelectCaloriesFragment extends BaseFragment {
    private WheelView mFirstWheelView, mSecondWheelView, mThirdWheelView;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_select_calories;
    }

    @Override
    public void findView(View rootView) {
        mFirstWheelView = (WheelView) rootView.findViewById(R.id.mFirstWheelView);
        mSecondWheelView = (WheelView) rootView.findViewById(R.id.mSecondWheelView);
        mThirdWheelView = (WheelView) rootView.findViewById(R.id.mThirdWheelView);
    }

    @Override
    public void initView() {
        // The styling helper returns the wheel to use, so the field is reassigned to its result.
        mFirstWheelView = WheelStyleUtil.createSportSettingStyle(mFirstWheelView);
        mFirstWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int i) {
                // A total below 9 is only possible when the first two wheels are at 0, so setting
                // the units wheel to 9 restores the floor. For example, 0, 0, 3 gives 3 and
                // becomes 9.
                if (getCalories() < 9) {
                    mThirdWheelView.setSelectedIndex(9);
                }
            }
        });
        mSecondWheelView = WheelStyleUtil.createSportSettingStyle(mSecondWheelView);
        mSecondWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int i) {
                if (getCalories() < 9) {
                    mThirdWheelView.setSelectedIndex(9);
                }
            }
        });
        mThirdWheelView = WheelStyleUtil.createSportSettingStyle(mThirdWheelView);
        mThirdWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int i) {
                if (getCalories() < 9) {
                    mThirdWheelView.setSelectedIndex(9);
                }
            }
        });
    }

    @Override
    public void initDate() {
        mFirstWheelView.setItems(wheelDataNumbers, 0);
        mSecondWheelView.setItems(wheelDataNumbers, 0);
        mThirdWheelView.setItems(wheelDataNumbers, 9);

    }

    @Override
    public void setOnClick() {

    }

    public int getCalories() {
        // Uses positions, not item text, so each index is taken as its digit: indexes 2, 4 and 7
        // give 247.
        return mFirstWheelView.getSelectedIndex() * 100 + mSecondWheelView.getSelectedIndex() * 10 + mThirdWheelView.getSelectedIndex();
    }

    /**
     * Returns to 0, 0, 9 (value 9), the same start that initDate sets.
     */
    public void changeToDefault() {
        mFirstWheelView.setSelectedIndex(0);
        mSecondWheelView.setSelectedIndex(0);
        mThirdWheelView.setSelectedIndex(9);
    }
}
