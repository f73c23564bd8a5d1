/*
 * Shows the device's available programs as a grid whose cells are sized so all rows fill the
 * grid's measured height, and opens the setting screen for the tapped program. initView needs the
 * device from the Intent to get the list.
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
 * 划船机程序选择Activity
 */
public class RowingMachineProgramActivity extends BaseActivity {
    /**
     * Intent 传递的数据
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";

    /**
     * Intent 数据
     */
    private Device mDevice;

    /**
     * 显示的程序列表
     */
    private List<Program> mProgramList;
    /**
     * Its measured size, spacing and column count drive each cell's size in convert.
     */
    private GridView mGridView;

    private QuickAdapter<Program> mAdapter;

    public static void actionStart(Context mContext, Device mDevice){
        Intent intent = new Intent(mContext, RowingMachineProgramActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, mDevice);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null){
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }

        setContentView(R.layout.activity_rowing_machine_program);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.program));

        // mDevice must be present in the Intent, since the program list comes from it.
        mProgramList = mDevice.getAvailableProgramList();

        mAdapter = new QuickAdapter<Program>(mContext, R.layout.item_program_grid_view, mProgramList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Program item) {
                // Cell sizes use the grid's measured size at bind time.
                int height = mGridView.getMeasuredHeight();
                int width = mGridView.getMeasuredWidth();

                // Rows are rounded up: 5 programs in 2 columns give 3 rows.
                int rowCount = (int) Math.ceil((double) mAdapter.getCount() / mGridView.getNumColumns());

                int verticalSpacing = mGridView.getVerticalSpacing();
                int horizontalSpacing = mGridView.getHorizontalSpacing();

                // With height 1000 and vertical spacing 20 over 3 rows, each cell is (1000 - 40) /
                // 3 = 320 high.
                int itemHeight = (height - verticalSpacing * (rowCount - 1)) / rowCount;
                // With width 720, horizontal spacing 20 and 2 columns, each cell is (720 - 20) / 2
                // = 350 wide.
                int itemWidth = (width - horizontalSpacing * (mGridView.getNumColumns() - 1)) / mGridView.getNumColumns();

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemHeight);

                helper.getView().setLayoutParams(params);

                helper.setText(R.id.textView, item.getName());

                // A resource id of 0 or below hides the icon; otherwise the icon is shown and set.
                if(item.getIconResourceId() <= 0){
                    helper.getView(R.id.imageView).setVisibility(View.GONE);
                }else{
                    helper.getView(R.id.imageView).setVisibility(View.VISIBLE);
                    helper.setImageResource(R.id.imageView, item.getIconResourceId());
                }
            }
        };

        mGridView.setAdapter(mAdapter);

    }

    @Override
    protected void initEvent() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped program and the device are passed to the program setting screen.
                Program mProgram = mAdapter.getItem(position);
                RowingMachineProgramSettingActivity.actionStart(mContext, mDevice, mProgram);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private void initialize() {
        mGridView = (GridView) findViewById(R.id.mGridView);
    }

}
