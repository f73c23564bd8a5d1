/*
 * Shows a single time-selection page in a ViewPager. When the start button is pressed, it turns
 * the chosen time into a SportTarget and hands it to TreadmillStartActivity, together with the
 * device and program from the launching intent, then closes itself. initView builds the fragment
 * list, and the pager adapter keeps mSelectTimeFragment pointing at the fragment actually shown.
 * That matters because onClick reads the time from that field.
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
import com.evrera.e_health.fragment.SelectTimeFragment;

import java.util.ArrayList;
import java.util.List;

public class TreadmillProgramSettingActivity extends BaseActivity {

    // UI
    private ViewPager mViewPager;
    private ImageButton mStartButton;

    // Data
    private Device mDevice;
    /**
     * The device and program are read from the intent and passed on unchanged.
     */
    private Program mProgram;

    // Fragment
    private SelectTimeFragment mSelectTimeFragment;

    // Adapter
    private FragmentPagerAdapter mPagerAdapter;

    // Data
    private List<BaseFragment> mFragmentList = new ArrayList<>();

    // Activity Param
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    /**
     * The keys written by actionStart must match the ones onCreate reads.
     */
    private static final String PARAM_PROGRAM_INFO = "param_program_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
            mProgram = (Program) intent.getSerializableExtra(PARAM_PROGRAM_INFO);
        }
        setContentView(R.layout.activity_bike_program_setting);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.program));
        mSelectTimeFragment = new SelectTimeFragment();
        mFragmentList.add(mSelectTimeFragment);
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // The pager calls this only when the fragment manager holds no fragment for the
                // position, so it returns the instance built in initView.
                return mFragmentList.get(i);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation the pager shows the fragment it restored, not the one built
                // above, so the field read on start must point at the one really shown.
                mSelectTimeFragment = (SelectTimeFragment) super.instantiateItem(container, position);
                // The list is kept in step with the shown fragment, so later getItem calls return
                // the same instance.
                mFragmentList.set(position, mSelectTimeFragment);
                return mSelectTimeFragment;
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        // Up to five pages on each side stay alive; with a single page the time fragment is simply
        // never destroyed while this screen is open.
        mViewPager.setOffscreenPageLimit(5);
    }

    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the start button is handled; clicks from any other view are ignored.
            case R.id.mStartButton: {
                int time = mSelectTimeFragment.getTime();
                // The time is clamped to at least 5, e.g. 3 becomes 5 while 20 stays 20.
                if (time < 5) {
                    time = 5;
                }
                SportTarget sportTarget = new SportTarget();
                sportTarget.setTime(time);
                TreadmillStartActivity.actionStart(mContext, mDevice, mProgram, sportTarget, 1, getString(R.string.program));
                // Finishing removes this screen from the back stack, so back from the start screen
                // skips it.
                finish();
                break;
            }
        }
    }

    public static void actionStart(Context context, Device device, Program program) {
        Intent intent = new Intent(context, TreadmillProgramSettingActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        intent.putExtra(PARAM_PROGRAM_INFO, program);
        context.startActivity(intent);
    }

    private void initialize() {
        mStartButton = (ImageButton) findViewById(R.id.mStartButton);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }
}
