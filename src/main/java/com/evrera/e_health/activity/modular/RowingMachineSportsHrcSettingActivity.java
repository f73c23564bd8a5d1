/*
 * Lets the user pick a session length and a heart-rate target for a rowing machine on two
 * swipeable pages, then starts the HRC session screen with both values. The device arrives in the
 * launch intent and is passed on untouched. initView builds the two pages and the adapter. The
 * adapter keeps the page list and the two typed fields pointing at the fragments the pager really
 * holds, and onClick reads those fields when the start button is tapped. initView uses the views
 * that findView looked up, so findView must run first.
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
 * 划船器 HRC 运动参数设置
 */
public class RowingMachineSportsHrcSettingActivity extends BaseActivity {

    //参数
    private final static String PARAM_DEVICE_INFO = "param_device_info";

    //变量
    private Device mDevice;
    private FragmentPagerAdapter mPagerAdapter;
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    private SelectTimeFragment mSelectTimeFragment;
    private SelectHrcFragment mSelectHrcFragment;

    //控件
    private ImageButton mStartButton;
    private CirclePageIndicator mPageIndicator;
    private ViewPager mViewPager;

    //生命周期函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化Content View
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }
        setContentView(R.layout.activity_rowing_machine_sports_hrc_setting);
    }

    //初始化控件
    @Override
    protected void findView() {
        initialize();
    }

    //初始化控件的值
    @Override
    protected void initView() {
        // Page order matters: page 0 supplies the time and page 1 the heart-rate value that
        // onClick reads.
        mSelectTimeFragment = new SelectTimeFragment();
        mSelectHrcFragment = new SelectHrcFragment();
        mFragmentList.add(mSelectTimeFragment);
        mFragmentList.add(mSelectHrcFragment);
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return mFragmentList.get(i);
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
                // Chosen by type, not by position, so each field gets the fragment of its own kind
                // whatever page index it sits at.
                if (fragment instanceof SelectTimeFragment) {
                    mSelectTimeFragment = (SelectTimeFragment) fragment;
                } else {
                    mSelectHrcFragment = (SelectHrcFragment) fragment;
                }
                return fragment;
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        // A limit of 5 is above the two pages, so both fragments are created and kept, and
        // instantiateItem has run for both before a tap can read them.
        mViewPager.setOffscreenPageLimit(5);
        mPageIndicator.setViewPager(mViewPager);
    }

    //初始化控件事件
    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
    }

    //控件点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mStartButton:
                int time = mSelectTimeFragment.getTime();
                int hrc = mSelectHrcFragment.getHrc();
                // The target carries only time and hrc here. The start screen treats a time of 0
                // as no countdown.
                SportTarget sportTarget = new SportTarget();
                sportTarget.setTime(time);
                sportTarget.setHrc(hrc);
                RowingMachineSportsHrcStartActivity.actionStart(mContext, mDevice, sportTarget);
                // Closing this screen means Back from the session lands on the screen before this
                // one, not here.
                finish();
                break;
            default:
                break;
        }
    }

    //初始化控件
    private void initialize() {
        mStartButton = (ImageButton) findViewById(R.id.mStartButton);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.mPageIndicator);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }

    /**
     * 启动方法
     *
     * @param context
     * @param device
     */
    public static void actionStart(Context context, Device device) {
        Intent intent = new Intent(context, RowingMachineSportsHrcSettingActivity.class);
        // The key matches the one onCreate reads.
        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }
}
