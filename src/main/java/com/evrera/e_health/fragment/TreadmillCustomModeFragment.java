/*
 * Lets the user edit a 20-step treadmill program of speeds and inclines in a CustomModuleView. The
 * speed and incline limits come from the creation arguments in onCreate and are passed to the view
 * in findView. The two buttons choose which series the view edits. getSpeeds and getInclines copy
 * the edited values out.
 */
package com.evrera.e_health.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.view.CustomModuleView;

public class TreadmillCustomModeFragment extends BaseFragment {

    CustomModuleView mCustomModuleView;

    private Button mInclineButton;
    private Button mSpeedButton;

    int max_speed = 10;
    int max_incline = 10;

    /**
     * The bundle is read in onCreate under the keys "incline_max" and "speed_max".
     */
    public static TreadmillCustomModeFragment newInstance(Bundle bundle) {
        TreadmillCustomModeFragment fragment = new TreadmillCustomModeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With arguments present, a missing key makes Bundle.getInt return 0, which replaces the
        // default of 10.
        if (getArguments() != null) {
            max_incline = getArguments().getInt("incline_max");
            max_speed = getArguments().getInt("speed_max");
        }
    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_treadmill_custom;
    }

    @Override
    public void findView(View mainView) {
        mCustomModuleView = (CustomModuleView) mainView.findViewById(R.id.customModuleView);
        // Sets the limits as soon as the view is bound, before the user can edit anything.
        mCustomModuleView.setMax_speed(max_speed);
        mCustomModuleView.setMax_incline(max_incline);

        mInclineButton = (Button) mainView.findViewById(R.id.mInclineButton);
        mSpeedButton = (Button) mainView.findViewById(R.id.mSpeedButton);

        // Speed starts selected, matching the speed button's handler, which passes true to
        // setIsOperateBar.
        mInclineButton.setSelected(false);
        mSpeedButton.setSelected(true);
    }

    @Override
    public void setOnClick() {

    }

    @Override
    public void initView() {
        mInclineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false switches the view to editing the incline series, and the selected
                // states show which mode is active.
                mCustomModuleView.setIsOperateBar(false);
                mInclineButton.setSelected(true);
                mSpeedButton.setSelected(false);
            }
        });

        mSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomModuleView.setIsOperateBar(true);
                mInclineButton.setSelected(false);
                mSpeedButton.setSelected(true);
            }
        });
    }

    @Override
    public void initDate() {

    }

    /**
     * Copies entries 0 to 19 of the view's line map into a new array in step order, and getSpeeds
     * does the same with the bar map.
     */
    public int[] getInclines() {
        int[] inclines = new int[20];

        for (int i = 0; i < inclines.length; i++) {
            inclines[i] =  mCustomModuleView.getLineMap().get(i);
        }

        return inclines;
    }

    public int[] getSpeeds() {
        int[] speeds = new int[20];

        for (int i = 0; i < speeds.length; i++) {
            speeds[i] =  mCustomModuleView.getBarMap().get(i);
        }

        return speeds;
    }

    public int getTime() {
        return 0;
    }
}
