/*
 * Shows one device's statistics in three tabs (day, week and month), paged by a ViewPager and
 * labelled by a TabLayout. onCreate reads the device from the intent. initView hands it to each
 * fragment's factory and builds an adapter over two parallel lists of fragments and titles. The
 * activity itself starts no query, since initEvent and onClick are empty.
 */
package com.evrera.e_health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.fragment.SportDataCountByDateFragment;
import com.evrera.e_health.fragment.SportDataCountByMonthFragment;
import com.evrera.e_health.fragment.SportDataCountByWeekFragment;

import java.util.ArrayList;
import java.util.List;

public class SportDataCountActivity extends BaseActivity {
    /**
     * Key under which actionStart stores the device and onCreate reads it back.
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private SportDataCountByDateFragment mByDateFragment;
    private SportDataCountByWeekFragment mByWeekFragment;
    private SportDataCountByMonthFragment mByMonthFragment;

    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private List<String> mFragmentTitleList = new ArrayList<String>();
    FragmentPagerAdapter mAdapter = null;
    /**
     * Set from the intent in onCreate and passed on to all three fragments; it stays null if the
     * extra was missing.
     */
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }
        setContentView(R.layout.activity_sport_data_count);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        // Each tab gets the same device object, so all three periods describe one device.
        mByDateFragment = SportDataCountByDateFragment.newInstance(mDevice);
        mByWeekFragment = SportDataCountByWeekFragment.newInstance(mDevice);
        mByMonthFragment = SportDataCountByMonthFragment.newInstance(mDevice);

        // Fragments and titles are added in pairs, so position i in both lists names the same tab.
        mFragmentList.add(mByDateFragment);
        mFragmentTitleList.add(getString(R.string.day));

        mFragmentList.add(mByWeekFragment);
        mFragmentTitleList.add(getString(R.string.week));

        mFragmentList.add(mByMonthFragment);
        mFragmentTitleList.add(getString(R.string.month));

        // getItem returns the stored fragment instances, while getCount and getPageTitle read the
        // same two lists, so the lists' sizes must match.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                // Return the count for the fragments
                return mFragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentTitleList.get(position);
            }
        };

        // The adapter goes in before setupWithViewPager, which builds the tabs from its page
        // titles.
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        setTitle(getString(R.string.data_statistics));
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {
    }

    private void initialize() {
        mTabLayout = (TabLayout) findViewById(R.id.mTabLayout);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }

    /**
     * Only the device is sent; no date is passed to this screen.
     */
    public static void actionStart(Context from, Device device) {
        Intent starter = new Intent(from, SportDataCountActivity.class);
        starter.putExtra(SportDataCountActivity.PARAM_DEVICE_INFO, device);
        from.startActivity(starter);
    }
}
