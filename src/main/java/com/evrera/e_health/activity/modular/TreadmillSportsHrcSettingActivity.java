/*
 * Collects a heart-rate target and a workout time on two swipeable pages, with dots under the
 * pager, and starts a treadmill run in mode 3 once both are valid. Page 0 holds SelectHrcFragment
 * and page 1 holds SelectTimeFragment. The adapter's instantiateItem keeps both fields pointed at
 * the fragments the pager really shows. On start, onClick checks time first and heart rate second,
 * jumps to the first invalid page and resets it; otherwise it builds a SportTarget with both
 * values.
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
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.fragment.SelectHrcFragment;
import com.evrera.e_health.fragment.SelectTimeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑步机设置时间和心率的界面
 */
public class TreadmillSportsHrcSettingActivity extends BaseActivity {

    /** Intent传递参数key标志 */
    private static final String PARAM_DEVICE_INFO = "param_device_info";

    private Device mDevice;

    private ImageButton mStartButton;
    private FragmentPagerAdapter mPagerAdapter;
    /**
     * Its order fixes the pages, heart rate at 0 and time at 1, and the casts in instantiateItem
     * depend on that.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    private SelectTimeFragment mSelectTimeFragment;
    private SelectHrcFragment mSelectHrcFragment;
    private CirclePageIndicator mPageIndicator;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (null != intent) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }
        // Uses a layout named for the bike heart-rate screen; it must contain mStartButton,
        // mPageIndicator and mViewPager.
        setContentView(R.layout.activity_bike_sports_hrc_setting);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.hrc_capital));

        mSelectTimeFragment = new SelectTimeFragment();
        mSelectHrcFragment = new SelectHrcFragment();

        mFragmentList.add(mSelectHrcFragment);
        mFragmentList.add(mSelectTimeFragment);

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
                BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
                mFragmentList.set(position, fragment);
                // The cast by position follows the add order above; adding the fragments the other
                // way round would throw ClassCastException here.
                if (position == 0) {
                    mSelectHrcFragment = (SelectHrcFragment) fragment;
                } else {
                    mSelectTimeFragment = (SelectTimeFragment) fragment;
                }
                return fragment;
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOffscreenPageLimit(5);
        // Links the dot indicator to the pager so it follows the current page.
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
                int time = mSelectTimeFragment.getTime();
                int hrc = mSelectHrcFragment.getHrc();
                // Time is checked first. With time 3 and heart rate 40, only the time page is
                // shown and reset, and heart rate is flagged on a later press once time is valid.
                if (time < 5) {
                    mViewPager.setCurrentItem(1);
                    mSelectTimeFragment.changeToDefault();
                } else if (hrc < 50 || hrc > 220) {
                    mViewPager.setCurrentItem(0);
                    mSelectHrcFragment.changeToDefault();
                } else {
                    SportTarget target = new SportTarget();
                    target.setHrc(hrc);
                    target.setTime(time);
                    // Mode 3 with a null third argument; finish removes this screen once the run
                    // screen is launched.
                    TreadmillStartActivity.actionStart(mContext, mDevice, null, target, 3, getString(R.string.hrc_capital));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 启动该Activity
     *
     * @param context 上下文对象
     * @param device  当前使用的设备
     */
    public static void actionStart(Context context, Device device) {

        Intent intent = new Intent(context, TreadmillSportsHrcSettingActivity.class);

        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }

    private void initialize() {
        mStartButton = (ImageButton) findViewById(R.id.mStartButton);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }
}
