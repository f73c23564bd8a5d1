/*
 * Lets the user pick time, distance and calorie targets for one chosen program on three swipeable
 * pages, then puts the device into program mode and opens the running screen. onCreate reads the
 * Device and Program extras, findView binds the views, initView creates the three fragments and
 * the pager, and initEvent hooks up the start button. The three fragment fields are shared between
 * the pager adapter and onClick. The adapter replaces each field with whatever fragment the pager
 * actually attaches, and onClick reads the current value from each one.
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

/**
 * 健身车、动感单车、单车 选择运动模式 训练计划 选择 预计目标 界面
 */
public class BikeProgramSettingActivity extends BaseActivity {

    /** 设备信息（包含设备类型） */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    /** 当前训练计划的信息 */
    private static final String PARAM_PROGRAM_INFO = "param_prgram_info";

    private Device mDevice;
    private Program mProgram;

    private ImageButton mStartButton;
    private CirclePageIndicator mPageIndicator;
    private ViewPager mViewPager;

    /**
     * Page order is time, distance, calories; getItem and instantiateItem index into this list by
     * page position.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    private FragmentPagerAdapter mPagerAdapter;

    /**
     * Each field must point at the attached instance by the time onClick runs, because onClick
     * reads the user's choice from it.
     */
    private SelectTimeFragment mSelectTimeFragment;
    private SelectDistanceFragment mSelectDistanceFragment;
    private SelectCaloriesFragment mSelectCaloriesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if(intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
            mProgram = (Program) intent.getSerializableExtra(PARAM_PROGRAM_INFO);
        }

        setContentView(R.layout.activity_bike_program_setting);
    }

    /**
     * 查找/绑定 界面上的各个元素
     */
    @Override
    protected void findView() {
        initialize();
    }

    /**
     * 初始化 界面上的各个元素
     */
    @Override
    protected void initView() {
        // 设置标题
        setTitle(getString(R.string.program));

        mSelectTimeFragment = new SelectTimeFragment();

        mSelectDistanceFragment = new SelectDistanceFragment();

        mSelectCaloriesFragment = new SelectCaloriesFragment();

        mFragmentList.add(mSelectTimeFragment);
        mFragmentList.add(mSelectDistanceFragment);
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

            // After a recreation the pager shows the restored pages, not the new ones: the list
            // and the fields onClick reads take the page it really shows.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
                mFragmentList.set(position, fragment);
                if (fragment instanceof SelectTimeFragment) {
                    mSelectTimeFragment = (SelectTimeFragment) fragment;
                } else if (fragment instanceof SelectDistanceFragment) {
                    mSelectDistanceFragment = (SelectDistanceFragment) fragment;
                } else {
                    // Any fragment that is neither the time page nor the distance page is taken as
                    // the calorie page, which holds while the list contains only these three
                    // types.
                    mSelectCaloriesFragment = (SelectCaloriesFragment) fragment;
                }
                return fragment;
            }
        };

        mViewPager.setAdapter(mPagerAdapter);
        // With only three pages, a limit of 5 keeps every page instantiated, so all three fragment
        // fields are attached and hold live values when Start is pressed.
        mViewPager.setOffscreenPageLimit(5);
        mPageIndicator.setViewPager(mViewPager);
    }

    /**
     * 初始化 界面上的各个元素的事件
     */
    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mStartButton:
                // All three pages are read regardless of which one is visible, so the SportTarget
                // carries every target together.
                int time = mSelectTimeFragment.getTime();
                int distance = mSelectDistanceFragment.getDistance();
                int calories = mSelectCaloriesFragment.getCalories();

                SportTarget sportTarget = new SportTarget();
                sportTarget.setTime(time);
                sportTarget.setDistance(distance);
                sportTarget.setCalories(calories);

                // The device receives the targets and the program id before the running screen
                // opens.
                BluetoothController.getInstance(null).setProgramMode(mDevice, sportTarget, mProgram.getId());

                BikeProgramStartActivity.actionStart(mContext, mDevice, mProgram, sportTarget);

                // Finishing removes this screen from the back stack, so leaving the running screen
                // returns to the screen that launched this one.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Stores both objects under this class's own keys, which onCreate reads back; the start screen
     * uses its own separate key constants.
     */
    public static void actionStart(Context context, Device device, Program program) {
        Intent intent = new Intent(context, BikeProgramSettingActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        intent.putExtra(PARAM_PROGRAM_INFO, program);
        context.startActivity(intent);
    }

    private void initialize() {
        mStartButton = (ImageButton) findViewById(R.id.mStartButton);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }
}
