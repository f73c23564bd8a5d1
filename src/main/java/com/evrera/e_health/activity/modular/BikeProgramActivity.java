/*
 * Shows the training programs a bike-type device offers as a grid that fills the screen, and opens
 * the target-setting screen for the program the user taps. The Device arrives as a serialized
 * extra in onCreate. findView binds the GridView, initView builds the adapter from the device's
 * program list, and initEvent wires item clicks, so initView relies on both earlier steps having
 * run.
 */
package com.evrera.e_health.activity.modular;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.entity.Program;
import com.evrera.e_health.entity.device.Device;

import java.util.List;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

/**
 * 健身车、动感单车、单车 选择运动模式 训练计划 界面
 */
public class BikeProgramActivity extends BaseActivity{

    /** 设备信息（包含设备类型） */
    private static final String PARAM_DEVICE_INFO = "param_device_info";

    /**
     * Read from the launching intent in onCreate and left null if no extra was supplied; initView
     * requires it to be set to obtain the program list.
     */
    private Device mDevice;

    private GridView mGridView;

    private QuickAdapter<Program> mAdapter;
    private List<Program> mProgramList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if(intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }

        setContentView(R.layout.activity_bike_program);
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

        mProgramList = mDevice.getAvailableProgramList();

        mAdapter = new QuickAdapter<Program>(mContext, R.layout.item_program_grid_view, mProgramList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Program item) {
                // 获取 GridView 整体的尺寸
                int globalHeight = mGridView.getMeasuredHeight();
                int globalWidth = mGridView.getMeasuredWidth();
                // 按行数、列数平分 GridView 的空间
                int row = (int) Math.ceil((double) mAdapter.getCount() / mGridView.getNumColumns());
                // The gaps between rows are subtracted before splitting: a 600 px tall grid with
                // 10 px spacing and 2 rows gives (600 - 10) / 2 = 295 px per item, with integer
                // division dropping any remainder.
                int itemHeight = (globalHeight - mGridView.getVerticalSpacing() * (row - 1)) / row;
                // Same split across columns: a 900 px wide grid with 3 columns and 10 px spacing
                // gives (900 - 20) / 3 = 293 px.
                int itemWidth = (globalWidth - mGridView.getHorizontalSpacing() * (mGridView.getNumColumns() - 1)) / mGridView.getNumColumns();
                // 修改属性值
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
                // 将布局参数应用到 item 上面
                helper.getView().setLayoutParams(layoutParams);

                // 设定名称
                helper.setText(R.id.textView, item.getName());

                // A non-positive id means the program has no icon; visibility is set in both
                // branches because adapter item views can be reused for another program.
                if(item.getIconResourceId() <= 0) {
                    helper.getView(R.id.imageView).setVisibility(View.GONE);
                }else {
                    helper.getView(R.id.imageView).setVisibility(View.VISIBLE);
                    helper.setImageResource(R.id.imageView, item.getIconResourceId());
                }
            }
        };

        mGridView.setAdapter(mAdapter);
    }

    /**
     * 初始化 界面上的各个元素的事件
     */
    @Override
    protected void initEvent() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taken from the adapter by position, so it is the same Program object shown in
                // the tapped cell.
                Program item = mAdapter.getItem(position);

                BikeProgramSettingActivity.actionStart(mContext, mDevice, item);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Stores the device under the key that onCreate reads back with getSerializableExtra.
     */
    public static void actionStart(Context context, Device mDevice) {
        Intent intent = new Intent(context, BikeProgramActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, mDevice);
        context.startActivity(intent);
    }

    private void initialize() {
        mGridView = (GridView) findViewById(R.id.mGridView);
    }
}
