/*
 * Hosts three statistics tabs (day, week and month), each a fragment paged by a ViewPager and
 * labelled through a TabLayout. initView creates the fragments without any device and fills two
 * parallel lists with the fragments and their titles. It then wires an adapter that serves both
 * lists by position. Nothing is queried here, since initEvent and onClick are empty.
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
import com.evrera.e_health.fragment.SportAllDataCountByDateFragment;
import com.evrera.e_health.fragment.SportAllDataCountByMonthFragment;
import com.evrera.e_health.fragment.SportAllDataCountByWeekFragment;

import java.util.ArrayList;
import java.util.List;

public class SportAllDataCountActivity extends BaseActivity {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private SportAllDataCountByDateFragment mByDateFragment;
    private SportAllDataCountByWeekFragment mByWeekFragment;
    private SportAllDataCountByMonthFragment mByMonthFragment;

    /**
     * Index i of this list and of the title list describe the same tab, so items must be added to
     * both in the same order.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private List<String> mFragmentTitleList = new ArrayList<String>();
    FragmentPagerAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_data_count);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        mByDateFragment = SportAllDataCountByDateFragment.newInstance();
        mByWeekFragment = SportAllDataCountByWeekFragment.newInstance();
        mByMonthFragment = SportAllDataCountByMonthFragment.newInstance();

        mFragmentList.add(mByDateFragment);
        mFragmentTitleList.add(getString(R.string.day));

        mFragmentList.add(mByWeekFragment);
        mFragmentTitleList.add(getString(R.string.week));

        mFragmentList.add(mByMonthFragment);
        mFragmentTitleList.add(getString(R.string.month));

        // The adapter hands out the instances kept in mFragmentList rather than creating new ones,
        // and its count follows that list's size.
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

        // The adapter must be set before setupWithViewPager so the tabs can take their labels from
        // getPageTitle.
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Fixed mode shows all three tabs at once, sharing the width, with no scrolling.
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
     * Starts the screen with no extras, since these tabs receive no device or date.
     */
    public static void actionStart(Context from) {
        Intent starter = new Intent(from, SportAllDataCountActivity.class);
        from.startActivity(starter);
    }
}
