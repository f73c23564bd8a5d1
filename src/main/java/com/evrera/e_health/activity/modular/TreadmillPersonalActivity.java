/*
 * Lets the user build a personal treadmill program of speeds and inclines on one page and pick a
 * session length on another, then starts the treadmill session with both. The device arrives in
 * the launch intent and passes through unchanged. initView limits the program page with the stored
 * maximum incline and speed. The adapter keeps the fields that onClick reads pointing at the
 * fragments the pager really holds. onClick turns the picks into a SportTarget and a Program and
 * hands them to TreadmillStartActivity.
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
import com.evrera.e_health.fragment.SelectTimeFragment;
import com.evrera.e_health.fragment.TreadmillCustomModeFragment;
import com.evrera.e_health.util.MemoryValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑步机模式选择
 */
public class TreadmillPersonalActivity extends BaseActivity {
    //参数
    private final static String PARAM_DEVICE_INFO = "param_device_info";

    //变量
    private Device mDevice;
    private FragmentPagerAdapter mPagerAdapter;
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    private SelectTimeFragment mSelectTimeFragment;
    private TreadmillCustomModeFragment mTreadmillCustomModeFragment;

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
        setContentView(R.layout.activity_bike_sports_hrc_setting);
    }

    //初始化控件
    @Override
    protected void findView() {
        initialize();
    }

    //初始化控件的值
    @Override
    protected void initView() {

        setTitle(getString(R.string.personal));

        mSelectTimeFragment = new SelectTimeFragment();
        Bundle bundle = new Bundle();
        // Limits come from MemoryValue at the moment this screen builds its pages. speed_max is
        // cast to int, so 12.8, for example, becomes 12.
        bundle.putInt("incline_max", MemoryValue.incline_max);
        bundle.putInt("speed_max", (int) MemoryValue.speed_max);
        mTreadmillCustomModeFragment = TreadmillCustomModeFragment.newInstance(bundle);
        // Page 0 is the program editor and page 1 the time picker, and instantiateItem relies on
        // this order.
        mFragmentList.add(mTreadmillCustomModeFragment);
        mFragmentList.add(mSelectTimeFragment);
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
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
                BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
                mFragmentList.set(position, fragment);
                // Picked by position, so reordering the list above also requires changing this
                // test.
                if (position == 0) {
                    mTreadmillCustomModeFragment = (TreadmillCustomModeFragment) fragment;
                } else {
                    mSelectTimeFragment = (SelectTimeFragment) fragment;
                }
                return fragment;
            }
        };

        mViewPager.setAdapter(mPagerAdapter);
        // A limit of 5 covers both pages, so both are created and their fields are set before a
        // tap.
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
                // The value the program fragment returns from getTime is what goes into the
                // target's hrc field.
                int hrc = mTreadmillCustomModeFragment.getTime();
                // Times under 5 are raised to 5, so 0 or 3 both become 5, and a session started
                // from here always has a time target of at least 5.
                if(time < 5)time = 5;
                SportTarget sportTarget = new SportTarget();
                sportTarget.setHrc(hrc);
                sportTarget.setTime(time);
                Program program = new Program();
                // Speeds go into programData and inclines into programDataLine of the Program.
                program.setProgramData(mTreadmillCustomModeFragment.getSpeeds());
                program.setProgramDataLine(mTreadmillCustomModeFragment.getInclines());
                // The title passed along is the same personal label that this screen shows.
                TreadmillStartActivity.actionStart(mContext, mDevice, program, sportTarget, 1,getString(R.string.personal));
                // Closed so that Back from the session does not return to this editor.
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
        Intent intent = new Intent(context, TreadmillPersonalActivity.class);
        // The key matches the one onCreate reads.
        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }
}
