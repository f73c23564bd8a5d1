/*
 * Shows the programs that the device from the launching intent offers as a grid, and opens the
 * setting screen for the program tapped. onCreate reads the device and sets the layout. findView
 * then stores the grid, and initView builds the adapter from the device's program list. initView
 * needs both mDevice and mGridView already set. Each cell is sized so that every row fits inside
 * the grid's measured height and every column fits inside its width.
 */
package com.evrera.e_health.activity.modular;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

public class TreadmillProgramActivity extends BaseActivity {

    // UI
    private GridView mGridView;

    // Data
    private Device mDevice;
    /**
     * The list comes from mDevice and also backs mAdapter, so adapter positions match its order.
     */
    private List<Program> mProgramList;

    // Adapter
    private QuickAdapter<Program> mAdapter;

    // Activity Param
    private static final String PARAM_DEVICE_INFO = "param_device_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // The device arrives under the same key that actionStart writes, and the cast relies
            // on it being stored as a Serializable extra.
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
        }
        setContentView(R.layout.activity_bike_program);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.program));
        mProgramList = mDevice.getAvailableProgramList();
        mAdapter = new QuickAdapter<Program>(mContext, R.layout.item_program_grid_view, mProgramList) {

            // One metrics object is shared by all cells and refilled before each read.
            private DisplayMetrics metric = new DisplayMetrics();

            @Override
            protected void convert(BaseAdapterHelper helper, Program item) {
                int height = mGridView.getMeasuredHeight();
                int width = mGridView.getMeasuredWidth();

                // Rows are rounded up, so a partly filled last row still gets its share of the
                // height: 7 programs in 3 columns give ceil(7/3) = 3 lines.
                int lines = (int) Math.ceil((double) mAdapter.getCount()
                        / mGridView.getNumColumns());
                // The gaps between rows are removed before dividing, e.g. height 600 with spacing
                // 10 over 3 lines gives (600 - 2*10) / 3 = 193.
                height = (height - (lines - 1) * mGridView
                        .getVerticalSpacing()) / lines;
                // Width is split the same way, e.g. width 330 with spacing 15 over 3 columns gives
                // (330 - 2*15) / 3 = 100.
                width = (width - (mGridView.getNumColumns() - 1)
                        * mGridView.getHorizontalSpacing()) / mGridView
                        .getNumColumns();

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
                helper.getView().setLayoutParams(params);
                helper.setText(R.id.textView, item.getName());

                // A non-positive icon id hides the image, so only the name shows.
                if (item.getIconResourceId() <= 0) {
                    helper.getView(R.id.imageView).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.imageView).setVisibility(View.VISIBLE);
                    helper.setImageResource(R.id.imageView, item.getIconResourceId());
                    // Ids divisible by 3 get 8 dp of bottom padding, converted to pixels by
                    // density, e.g. density 2 gives 16 px.
                    if (item.getId() % 3 == 0) {
                        getWindowManager().getDefaultDisplay().getMetrics(metric);
                        helper.getView(R.id.imageView).setPadding(0, 0, 0, (int) (8 * metric.density));
                    } else if (item.getId() == 5 || item.getId() == 11) {
                        getWindowManager().getDefaultDisplay().getMetrics(metric);
                        helper.getView(R.id.imageView).setPadding(0,
                                (int) (4 * metric.density), 0, 0);
                    } else {
                        // A reused cell may still hold another program's padding.
                        helper.getView(R.id.imageView).setPadding(0, 0, 0, 0);
                    }
                }
            }
        };
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes the adapter, so the program matches the tapped
                // cell.
                Program program = mAdapter.getItem(i);
                TreadmillProgramSettingActivity.actionStart(mContext, mDevice, program);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Launches the grid with the device stored under the key that onCreate reads back.
     */
    public static void actionStart(Context context, Device device) {
        Intent intent = new Intent(context, TreadmillProgramActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }

    private void initialize() {
        mGridView = (GridView) findViewById(R.id.mGridView);
    }
}
