/*
 * Lets the user pick a time, distance and calorie target for a rowing program before starting it,
 * using the device and program passed in the launch intent. Three picker fragments sit in a pager,
 * and the adapter keeps both the page list and the three fragment fields pointing at the instances
 * the pager really shows. On Start, onClick reads all three pickers into one SportTarget, sends
 * program mode with the program id to the Bluetooth controller, then opens the start screen and
 * closes this one.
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

import com.houwei.view.CirclePageIndicator;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.entity.Program;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.fragment.SelectCaloriesFragment;
import com.evrera.e_health.fragment.SelectDistanceFragment;
import com.evrera.e_health.fragment.SelectTimeFragment;
import com.evrera.e_health.util.BluetoothController;

import java.util.ArrayList;
import java.util.List;

public class RowingMachineProgramSettingActivity extends BaseActivity {
    /**
     * Key strings match those RowingMachineProgramStartActivity reads, so the same device and
     * program objects pass through both screens.
     */
    private final static String PARAM_DEVICE_INFO = "param_device_info";
    private final static String PARAM_PROGRAM_INFO = "param_program_info";

    /**
     * List order is the page order: 0 time, 1 distance, 2 calories; instantiateItem replaces
     * entries with the live fragments.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    private SelectTimeFragment mSelectTimeFragment;
    private SelectDistanceFragment mSelectDistanceFragment;
    private SelectCaloriesFragment mSelectCaloriesFragment;
    private FragmentPagerAdapter mPagerAdapter;

    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private ImageButton mStartButton;
    private Device mDevice;
    private Program mProgram;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent infoIntent = getIntent();
        // If either extra is absent the field stays null; onClick later calls mProgram.getId(), so
        // a program must always be supplied via actionStart.
        if (infoIntent != null) {
            mDevice = (Device) infoIntent.getSerializableExtra(PARAM_DEVICE_INFO);
            mProgram = (Program) infoIntent.getSerializableExtra(PARAM_PROGRAM_INFO);
        }

        setContentView(R.layout.activity_rowing_machine_program_setting);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.program));

        mSelectTimeFragment = new SelectTimeFragment();
        mSelectDistanceFragment = new SelectDistanceFragment();
        mSelectCaloriesFragment = new SelectCaloriesFragment();
        mFragmentList.add(mSelectTimeFragment);
        mFragmentList.add(mSelectDistanceFragment);
        mFragmentList.add(mSelectCaloriesFragment);
        // getItem is only consulted when the fragment manager holds no fragment for a position,
        // which is why instantiateItem below is needed to learn the real instance.
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            // After a recreation the pager shows the restored pages, not the new ones: the list
            // and the fields onClick reads take the page it really shows.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
                mFragmentList.set(position, fragment);
                // Any fragment that is neither time nor distance is cast to the calorie type, so a
                // fourth page type would need its own branch here.
                if (fragment instanceof SelectTimeFragment) {
                    mSelectTimeFragment = (SelectTimeFragment) fragment;
                } else if (fragment instanceof SelectDistanceFragment) {
                    mSelectDistanceFragment = (SelectDistanceFragment) fragment;
                } else {
                    mSelectCaloriesFragment = (SelectCaloriesFragment) fragment;
                }
                return fragment;
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        // With only three pages, a limit of five keeps every page instantiated, so onClick can
        // read each picker even if the user never swiped to it.
        mViewPager.setOffscreenPageLimit(5);
        mPageIndicator.setViewPager(mViewPager);
    }

    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mStartButton:
                // All three values are read whatever page is showing; the start screen treats a
                // positive time as a countdown and positive distance or calories as stop targets,
                // so 20, 0, 0 means a 20-minute countdown with no other goal.
                int time = mSelectTimeFragment.getTime();
                int distance = mSelectDistanceFragment.getDistance();
                int calories = mSelectCaloriesFragment.getCalories();
                SportTarget sportTarget = new SportTarget();
                sportTarget.setTime(time);
                sportTarget.setDistance(distance);
                sportTarget.setCalories(calories);

                BluetoothController.getInstance(null).setProgramMode(mDevice, sportTarget, mProgram.getId());
                RowingMachineProgramStartActivity.actionStart(mContext, mDevice, mProgram, sportTarget);
                // Finishing here means Back from the start screen does not return to this picker.
                finish();
                break;
        }
    }

    private void initialize() {
        mStartButton = (ImageButton) findViewById(R.id.mStartButton);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }

    /**
     * Packs device and program into the intent this activity reads in onCreate.
     */
    public static void actionStart(Context context, Device device, Program program) {
        Intent intent = new Intent(context, RowingMachineProgramSettingActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        intent.putExtra(PARAM_PROGRAM_INFO, program);
        context.startActivity(intent);
    }
}
