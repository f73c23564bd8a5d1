/*
 * Shows one calories-target page in a pager and, on Start, passes a valid target with the Device
 * to TreadmillStartActivity, then closes. The device and program arrive as intent extras in
 * onCreate. The adapter keeps mSelectCaloriesFragment pointing at the fragment the pager really
 * shows, because onClick reads the target from it.
 */
package com.evrera.e_health.activity.modular;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.entity.Program;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.fragment.SelectCaloriesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置运动卡路里目标界面
 */

public class TreadmillSportCaloriesSettingActivity extends BaseActivity {

    /**
     * Key shared with actionStart. The program key is only read here, and actionStart never sets
     * it.
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    private static final String PARAM_PROGRAM_INFO = "param_prgram_info";

    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private FragmentPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private ImageButton mStartButton;
    private Device mDevice;
    private Program mProgram;
    private SelectCaloriesFragment mSelectCaloriesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
            mProgram = (Program) intent.getSerializableExtra(PARAM_PROGRAM_INFO);
        }
        setContentView(R.layout.activity_treadmill_sports_time_setting);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.calories_capital));
        mSelectCaloriesFragment = new SelectCaloriesFragment();
        // Single page, so position 0 in the adapter is always this fragment.
        mFragmentList.add(mSelectCaloriesFragment);

        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation the pager shows the fragment it restored, not the one built
                // above, so the field read on start must point at the one really shown.
                mSelectCaloriesFragment = (SelectCaloriesFragment) super.instantiateItem(container, position);
                mFragmentList.set(position, mSelectCaloriesFragment);
                return mSelectCaloriesFragment;
            }
        };

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOffscreenPageLimit(5);
    }

    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mStartButton:
                // The value is taken from the fragment currently shown, which instantiateItem
                // keeps in this field.
                int calories = mSelectCaloriesFragment.getCalories();
                // Targets below 9 are rejected. For example, 8 resets the picker to its default
                // and the screen stays open.
                if (calories >= 9) {
                    SportTarget sportTarget = new SportTarget();
                    sportTarget.setCalories(calories);
                    // No program is passed, only the target, a fixed 2 and the calories title.
                    TreadmillStartActivity.actionStart(mContext, mDevice, null, sportTarget, 2, getString(R.string.calories_capital));
                    finish();
                } else {
                    mSelectCaloriesFragment.changeToDefault();
                }
                break;
        }
    }

    /**
     * Only the device is put in the intent, so mProgram is null when the screen is opened this
     * way.
     */
    public static void actionStart(Context context, Device device) {
        Intent intent = new Intent(context, TreadmillSportCaloriesSettingActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }

    private void initialize() {
        mStartButton = (ImageButton) findViewById(R.id.mStartButton);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }
}
