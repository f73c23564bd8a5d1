/*
 * Menu screen for bike training modes. It reads a Device from the launching Intent and routes a
 * tap on the heart-rate tile to BikeSportsHrcSettingActivity and a tap on the watt tile to
 * BikeSportWattSettingActivity, passing the device on in both cases. findView must run before
 * initEvent, which attaches listeners to the layouts it finds.
 */
package com.evrera.e_health.activity.modular;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.entity.device.Device;

/**
 * 骑行循环模式界面
 */
public class BikeSportsActivity extends BaseActivity {

    /**
     * Same key string as the setting activities use, though each class declares its own copy.
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";

    private Device mDevice;

    private FrameLayout mHrcLayout;
    private FrameLayout mWattLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }
        setContentView(R.layout.activity_bike_sports);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        this.setTitle(getString(R.string.sports));
    }

    @Override
    protected void initEvent() {
        mHrcLayout.setOnClickListener(this);
        mWattLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The activity itself listens to both tiles, so the view id picks the target screen; this
        // menu stays open beneath it.
        switch (view.getId()) {
            case R.id.mHrcLayout:
                BikeSportsHrcSettingActivity.actionStart(mContext, mDevice);
                break;
            case R.id.mWattLayout:
                BikeSportWattSettingActivity.actionStart(mContext, mDevice);
                break;
        }
    }

    private void initialize() {
        mHrcLayout = findViewById(R.id.mHrcLayout);
        mWattLayout = findViewById(R.id.mWattLayout);
    }

    /**
     * 跳转
     *
     * @param context  context
     * @param mDevice  mDevice
     */
    public static void actionStart(Context context, Device mDevice) {
        Intent intent = new Intent(context, BikeSportsActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, mDevice);
        context.startActivity(intent);
    }
}
