/*
 * Lets the user pick a treadmill distance target on a one-page pager, and hands it to
 * TreadmillStartActivity when start is pressed. onCreate reads the device from the launching
 * intent. findView binds the start button and pager, initView builds the pager around a
 * SelectDistanceFragment, and initEvent wires the button. initView uses mViewPager, so findView
 * must run before it. onClick reads the distance from mSelectDistanceFragment, which the adapter
 * keeps pointed at the fragment the pager actually holds.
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
import com.evrera.e_health.fragment.SelectDistanceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置跑步机距离界面
 */
public class TreadmillSportDistanceSettingActivity extends BaseActivity {

    /** Intent传递参数key标志 */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    /**
     * Read in onCreate, but actionStart puts only the device extra, so mProgram stays null when
     * the screen is opened through actionStart.
     */
    private static final String PARAM_PROGRAM_INFO = "param_prgram_info";

    /**
     * Taken from the intent and passed unchanged to the run screen; it is null if the extra is
     * absent.
     */
    private Device mDevice;
    private Program mProgram;

    private ImageButton mStartButton;
    private FragmentPagerAdapter mPagerAdapter;
    /**
     * Backs the adapter, and its order is the page order; instantiateItem replaces entries with
     * the fragments the pager really holds.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    private SelectDistanceFragment mSelectDistanceFragment;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (null != intent) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
            mProgram = (Program) intent.getSerializableExtra(PARAM_PROGRAM_INFO);
        }
        // The layout must contain mStartButton and mViewPager, which initialize looks up; the time
        // screen uses the same layout.
        setContentView(R.layout.activity_treadmill_sports_time_setting);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.distance_capital));

        mSelectDistanceFragment = new SelectDistanceFragment();

        mFragmentList.add(mSelectDistanceFragment);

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
                mSelectDistanceFragment = (SelectDistanceFragment) super.instantiateItem(container, position);
                mFragmentList.set(position, mSelectDistanceFragment);
                return mSelectDistanceFragment;
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        // Five is more than the single page here, so no page is destroyed for being off screen.
        mViewPager.setOffscreenPageLimit(5);
    }

    @Override
    protected void initEvent() {
        mStartButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mStartButton:
                int distance = mSelectDistanceFragment.getDistance();
                // Any value below 1, such as 0, does not start a run: the picker is reset through
                // changeToDefault and the screen stays open.
                if (distance >= 1) {
                    SportTarget target = new SportTarget();
                    target.setDistance(distance);
                    // The target carries only the distance. The third argument is null, the mode
                    // is the literal 2 (the time screen passes the same), and the label is the
                    // localized title. finish then drops this screen, so leaving the run does not
                    // return here.
                    TreadmillStartActivity.actionStart(mContext, mDevice, null, target, 2, getString(R.string.distance_capital));
                    finish();
                } else {
                    mSelectDistanceFragment.changeToDefault();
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

        Intent intent = new Intent(context, TreadmillSportDistanceSettingActivity.class);

        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }

    private void initialize() {
        mStartButton = (ImageButton) findViewById(R.id.mStartButton);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }
}
