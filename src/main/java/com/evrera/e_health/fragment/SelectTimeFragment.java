/*
 * Lets the user pick a two-digit number, tens and units, on two wheels over the digits 0 to 9, and
 * never allows a value below 5. initView fills, styles and wires both wheels. getTime combines the
 * selections, and changeToDefault restores 0, 5, the same as the initial selection.
 */
package com.evrera.e_health.fragment;

import android.view.View;

import cn.qqtheme.framework.widget.WheelView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.util.WheelStyleUtil;

public class SelectTimeFragment extends BaseFragment {
    private String[] numbers = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private WheelView mFirstWheelView, mSecondWheelView;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_select_time;
    }

    @Override
    public void findView(View rootView) {
        mSecondWheelView = (WheelView) rootView.findViewById(R.id.mSecondWheelView);
        mFirstWheelView = (WheelView) rootView.findViewById(R.id.mFirstWheelView);
    }

    @Override
    public void initView() {
        mFirstWheelView.setItems(numbers, 0);
        mFirstWheelView = WheelStyleUtil.createSportSettingStyle(mFirstWheelView);
        mFirstWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int i) {
                // The listener's argument is the new tens index. With tens at 0 and units under 5,
                // the units wheel moves to 5, so 0, 3 becomes 0, 5.
                int one = mSecondWheelView.getSelectedIndex();
                if (i == 0 && one < 5) {
                    mSecondWheelView.setSelectedIndex(5);
                }
            }
        });
        mSecondWheelView.setItems(numbers, 5);
        mSecondWheelView = WheelStyleUtil.createSportSettingStyle(mSecondWheelView);
        mSecondWheelView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int i) {
                // Both wheels are read because the floor of 5 depends on the tens digit as well as
                // the units digit just picked.
                int ten = mFirstWheelView.getSelectedIndex();
                int one = mSecondWheelView.getSelectedIndex();
                if (ten == 0 && one < 5) {
                    mSecondWheelView.setSelectedIndex(5);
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

    public int getTime() {
        // Tens times 10 plus units: 1 and 2 give 12.
        return mFirstWheelView.getSelectedIndex() * 10 + mSecondWheelView.getSelectedIndex();
    }

    public void changeToDefault() {
        mFirstWheelView.setSelectedIndex(0);
        mSecondWheelView.setSelectedIndex(5);
    }
}
