/*
 * Collects a target time and wattage from a two-page pager of selector fragments. On the start
 * button it sends watt mode to the Bluetooth controller and opens BikeSportsWattStartActivity with
 * a SportTarget. The device comes from the launching Intent and is passed on as received. The
 * adapter's instantiateItem keeps mFragmentList and the two fragment fields pointing at the
 * fragments the pager actually shows, and onClick reads values from those fields. findView must
 * run before initView, which uses the pager and indicator found there.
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
import com.evrera.e_health.fragment.SelectTimeFragment;
import com.evrera.e_health.fragment.SelectWattFragment;
import com.evrera.e_health.util.BluetoothController;

import java.util.ArrayList;
import java.util.List;

/**
 * 骑行瓦特功率（设置）界面
 */
public class BikeSportWattSettingActivity extends BaseActivity {

    /**
     * Extra key written by actionStart and read in onCreate.
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";

    private Device mDevice;

    private CirclePageIndicator mPageIndicator;
    private ViewPager mViewPager;

    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private FragmentPagerAdapter mPagerAdapter;

    private ImageButton mStartButton;

    /**
     * Set in initView and replaced in instantiateItem; onClick reads the chosen values through
     * these fields.
     */
    private SelectTimeFragment mSelectTimeFragment;
    private SelectWattFragment mSelectWattFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }
        setContentView(R.layout.activity_bike_sport_watt_setting);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        this.setTitle(getString(R.string.watt_capital));
        mSelectTimeFragment = new SelectTimeFragment();
        mSelectWattFragment = new SelectWattFragment();
        mFragmentList.add(mSelectTimeFragment);
        mFragmentList.add(mSelectWattFragment);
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
                // Any fragment that is not a SelectTimeFragment is treated as the watt page; with
                // this two-item list that is position 1.
                if (fragment instanceof SelectTimeFragment) {
                    mSelectTimeFragment = (SelectTimeFragment) fragment;
                } else {
                    mSelectWattFragment = (SelectWattFragment) fragment;
                }
                return fragment;
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        // A limit of 5 with two pages keeps both selector pages attached, so both fields can be
        // read on click.
        mViewPager.setOffscreenPageLimit(5);
        mPageIndicator.setViewPager(mViewPager);
    }

    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mStartButton) {
            // Both values are read at click time. For example, 30 from the time page and 100 from
            // the watt page become the SportTarget's time and watt, go to setWattMode in that
            // order and are carried to the start screen.
            int selectTime = mSelectTimeFragment.getTime();
            int selectWatt = mSelectWattFragment.getWatt();
            SportTarget sportTarget = new SportTarget();
            sportTarget.setWatt(selectWatt);
            sportTarget.setTime(selectTime);
            BluetoothController.getInstance(null).setWattMode(mDevice, sportTarget.getTime(), sportTarget.getWatt());
            BikeSportsWattStartActivity.actionStart(mContext, mDevice, sportTarget);
            // Finishing removes this setup screen, so back from the start screen does not return
            // here.
            finish();
        }
    }

    /**
     * 跳转
     *
     * @param context  context
     * @param mDevice  mDevice
     */
    public static void actionStart(Context context, Device mDevice) {
        Intent intent = new Intent(context, BikeSportWattSettingActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, mDevice);
        context.startActivity(intent);
    }

    private void initialize() {
        mStartButton = findViewById(R.id.mStartButton);
        mPageIndicator = findViewById(R.id.mPageIndicator);
        mViewPager = findViewById(R.id.mViewPager);
    }
}
