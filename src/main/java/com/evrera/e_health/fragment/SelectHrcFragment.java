/*
 * Lets the user pick a three-digit number with hundreds, tens and units wheels, kept at 50 or
 * above. initDate fills the wheels and starts them at 1, 1, 6, which is 116. After any wheel
 * changes, its listener recomputes getHrc. If the value is below 50 it calls changeToDefault,
 * which resets all three wheels rather than raising just one.
 */
package com.evrera.e_health.fragment;

import android.view.View;

import cn.qqtheme.framework.widget.WheelView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.util.WheelStyleUtil;

public class SelectHrcFragment extends BaseFragment {
    private WheelView mFirstWheelView, mSecondWheelView, mThirdWheelView;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_select_hrc;
    }

    @Override
    public void findView(View rootView) {
        mFirstWheelView = (WheelView) rootView.findViewById(R.id.mFirstWheelView);
        mSecondWheelView = (WheelView) rootView.findViewById(R.id.mSecondWheelView);
        mThirdWheelView = (WheelView) rootView.findViewById(R.id.mThirdWheelView);
    }

    @Override
    public void initView() {
        // Reassigned to whatever wheel the styling helper returns.
        mFirstWheelView = WheelStyleUtil.createSportSettingStyle(mFirstWheelView);
        mFirstWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int i) {
                // For example, 0, 4, 9 gives 49, so the wheels jump to 0, 5, 0 and the digits
                // picked before are lost.
                if (getHrc() < 50) {
                    changeToDefault();
                }
            }
        });
        mSecondWheelView = WheelStyleUtil.createSportSettingStyle(mSecondWheelView);
        mSecondWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int i) {
                if (getHrc() < 50) {
                    changeToDefault();
                }
            }
        });
        mThirdWheelView = WheelStyleUtil.createSportSettingStyle(mThirdWheelView);
        mThirdWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int i) {
                if (getHrc() < 50) {
                    changeToDefault();
                }
            }
        });
    }

    @Override
    public void initDate() {
        mFirstWheelView.setItems(wheelDataNumbers, 1);
        mSecondWheelView.setItems(wheelDataNumbers, 1);
        mThirdWheelView.setItems(wheelDataNumbers, 6);

    }

    @Override
    public void setOnClick() {

    }

    public int getHrc() {
        // Built from the selected indexes, each read as a digit.
        return mFirstWheelView.getSelectedIndex() * 100 + mSecondWheelView.getSelectedIndex() * 10 + mThirdWheelView.getSelectedIndex();
    }

    /**
     * Sets 0, 5, 0, the value 50. This is the floor the listeners enforce, not the 116 that
     * initDate starts with.
     */
    public void changeToDefault() {
        mFirstWheelView.setSelectedIndex(0);
        mSecondWheelView.setSelectedIndex(5);
        mThirdWheelView.setSelectedIndex(0);
    }
}
