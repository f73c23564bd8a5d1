/*
 * Shows the rowing-machine mode choice screen for a device handed in through the launch intent.
 * Only the HRC tile is wired to onClick, and tapping it forwards the same device to the HRC
 * setting screen.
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
 * 划船器类型运动模式选择
 */
public class RowingMachineSportsActivity extends BaseActivity {

    //参数
    private final static String PARAM_DEVICE_INFO = "param_device_info";

    //变量
    private Device mDevice;

    //控件
    private FrameLayout mHrcLayout;
    private FrameLayout mWattLayout;

    //生命周期函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化Content View
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when the extra is absent, and that null is then passed on to the next
            // screen as is.
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }
        setContentView(R.layout.activity_rowing_machine_sports);
    }

    //初始化控件
    @Override
    protected void findView() {
        initialize();
    }

    //初始化控件的值
    @Override
    protected void initView() {

    }

    //初始化控件事件
    @Override
    protected void initEvent() {
        // Only the HRC tile is registered, so it is the only id onClick can receive from this
        // screen.
        mHrcLayout.setOnClickListener(this);
    }

    //控件点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mHrcLayout:
                // Passes the device on unchanged, so the following screens work with the same one.
                RowingMachineSportsHrcSettingActivity.actionStart(mContext, mDevice);
                break;
            default:
                break;
        }
    }

    //初始化控件
    private void initialize() {
        mHrcLayout = (FrameLayout) findViewById(R.id.mHrcLayout);
        mWattLayout = (FrameLayout) findViewById(R.id.mWattLayout);
    }

    /**
     * 启动方法
     *
     * @param context
     * @param device
     */
    public static void actionStart(Context context, Device device) {
        Intent intent = new Intent(context, RowingMachineSportsActivity.class);
        // Stored under the key that onCreate reads, so this screen should be started through this
        // method.
        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }
}
