/*
 * Shows the treadmill's sport modules as a grid whose cells are stretched to fill the GridView,
 * and opens the tapped module for the same device. The module list comes from the Treadmill passed
 * in the intent and goes straight to the adapter. The adapter's convert sizes each cell from the
 * grid's measured size and fills in its name and optional icon. A tap looks up the Modular at that
 * position and lets it open itself with mContext and mDevice.
 */
package com.evrera.e_health.activity.modular;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.entity.Modular;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.entity.device.Treadmill;

import java.util.List;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

/**
 * 跑步机主界面
 */
public class TreadmillSportsActivity extends BaseActivity {

    /** Intent传递参数key标志 */
    private static final String PARAM_DEVICE_INFO = "param_device_info";

    /** 当前使用的跑步机设备 */
    private Device mDevice;

    private GridView mGridView;
    private QuickAdapter<Modular> mGridViewAdapter;
    /**
     * Null until onCreate reads it from the device; the adapter is built on this list in initView.
     */
    private List<Modular> mModularList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (null != intent) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);

            // The extra must be a non-null Treadmill: another Device subtype fails the cast, and
            // null fails on the next call.
            Treadmill treadmill = (Treadmill) mDevice;
            mModularList = treadmill.getSportModularList();
        }
        setContentView(R.layout.activity_treadmill_sports);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.sports));

        mGridViewAdapter = new QuickAdapter<Modular>(mContext, R.layout.item_modular_sport_grid_view, mModularList) {

            @Override
            protected void convert(BaseAdapterHelper helper, Modular item) {
                // Cells are sized so rows and columns exactly fill the grid. For example, 5 items
                // in 2 columns give ceil(5/2)=3 rows. A 900 px high grid with 10 px spacing then
                // gives (900-10*2)/3=293 px per cell, and a 600 px wide one gives (600-10*1)/2=295
                // px.
                int viewHeight = mGridView.getMeasuredHeight();
                int viewWidth = mGridView.getMeasuredWidth();
                int gridViewRow = (int) Math.ceil((double) mGridViewAdapter.getCount() / mGridView.getNumColumns());
                int parentViewHeight = (viewHeight - mGridView.getVerticalSpacing() * (gridViewRow - 1)) / gridViewRow;
                int parentViewWidth = (viewWidth - mGridView.getHorizontalSpacing() * (mGridView.getNumColumns() - 1))
                        / mGridView.getNumColumns();
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(parentViewWidth, parentViewHeight);
                View view = helper.getView();

                view.setLayoutParams(layoutParams);
                helper.setText(R.id.textView, item.getModularName());
                // Applies the app's English-text typeface to the label after its text is set.
                AppContext.getInstance().setEnTextTypeface((TextView) helper.getView(R.id.textView));

                // An icon id of 0 or less hides the image. The else branch sets it visible again
                // because a cell view can be reused for another item.
                if (item.getIconResourceId() <= 0) {
                    helper.getView(R.id.imageView).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.imageView).setVisibility(View.VISIBLE);
                    helper.setImageResource(R.id.imageView, item.getIconResourceId());
                }
            }
        };
        mGridView.setAdapter(mGridViewAdapter);
    }

    @Override
    protected void initEvent() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight to the adapter's list, so the tapped cell's Modular opens
                // with this screen's device.
                Modular item = mGridViewAdapter.getItem(position);
                item.openModular(mContext, mDevice);
            }
        });
    }

    /**
     * Empty: taps on grid cells go through the item listener set in initEvent.
     */
    @Override
    public void onClick(View v) {
    }

    private void initialize() {
        mGridView = (GridView) findViewById(R.id.mGridView);
    }

    /**
     * 启动该Activity
     *
     * @param context 上下文对象
     * @param device  当前使用的设备
     */
    public static void actionStart(Context context, Device device) {

        Intent intent = new Intent(context, TreadmillSportsActivity.class);

        intent.putExtra(PARAM_DEVICE_INFO, device);
        context.startActivity(intent);
    }
}
