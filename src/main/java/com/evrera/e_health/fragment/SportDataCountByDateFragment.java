/*
 * Lists per-day sport records for one Device, each under a sticky date header, and opens
 * SportDataActivity for a tapped day. newInstance stores the device, initDate asks for that
 * device's daily counts, and onEventMainThread shows the returned rows unchanged through
 * replaceAll. The adapter uses the device type to choose which extra row, speed or strokes, to
 * show. mDevice must therefore be set before rows are bound or the list is clicked. findView has
 * to run before initView and setOnClick, which both use mListView.
 */
package com.evrera.e_health.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SportDataActivity;
import com.evrera.e_health.adapter.SportDataCountAdapter;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.biz.ISportDataBiz;
import com.evrera.e_health.biz.SportDataBizImpl;
import com.evrera.e_health.entity.SportDataCount;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.SportDataCountEvent;
import com.evrera.e_health.util.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.joanzapata.android.BaseAdapterHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 运动数据日统计
 * </p>
 * 接收一个device参数做展示
 */
public class SportDataCountByDateFragment extends BaseFragment {

    private StickyListHeadersListView mListView;
    private SportDataCountAdapter mAdapter;
    private ISportDataBiz sportDataBiz = SportDataBizImpl.getInstance();

    private int mPage = 0;
    /**
     * Set only through newInstance or setmDevice; it is read by the query, by every row bind and
     * by the click handler.
     */
    private Device mDevice;

    public static SportDataCountByDateFragment newInstance(Device device) {
        SportDataCountByDateFragment sportDataCountByDateFragment = new SportDataCountByDateFragment();
        sportDataCountByDateFragment.setmDevice(device);
        return sportDataCountByDateFragment;
    }


    public Device getmDevice() {
        return mDevice;
    }

    public void setmDevice(Device mDevice) {
        this.mDevice = mDevice;
    }

    @Override
    public void findView(View view) {
        mListView = (StickyListHeadersListView) view.findViewById(R.id.mListView);
    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_sport_data_count_list;
    }

    @Override
    public void initView() {
        mAdapter = new SportDataCountAdapter(getActivity(), R.layout.item_sport_data_count, new ArrayList<SportDataCount>()) {
            @Override
            public String formatTimeHeaderString(String timeString) {
                try {
                    // A day key such as "20190315" becomes "03/15/2019"; a parse failure gives an
                    // empty header.
                    Date date = new SimpleDateFormat("yyyyMMdd").parse(timeString);
                    return new SimpleDateFormat("MM/dd/yyyy").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void convert(BaseAdapterHelper helper, SportDataCount sportDataCount) {
                // sportTime is split into whole minutes and leftover seconds by integer division,
                // so 125 becomes 2 and 5.
                helper.setText(R.id.timeTextView, Utils.formatMinuteAndSecondToShow(sportDataCount.getSportTime() / 60, sportDataCount.getSportTime() % 60));
                helper.setText(R.id.distanceTextView, Utils.formatKeepTwoFloat(sportDataCount.getDistance() / 1000d) + "km");
                helper.setText(R.id.caloriesTextView, "" + sportDataCount.getCalories());
                // All four optional layouts are hidden first because the helper may bind a reused
                // row view, which must not keep the previous item's visibility.
                helper.setVisible(R.id.speedLayout, false);
                helper.setVisible(R.id.speedTextLayout, false);
                helper.setVisible(R.id.strokesLayout, false);
                helper.setVisible(R.id.strokesTextLayout, false);
                // Types 1 and 3 show speed and type 2 shows strokes from getSpeeds(); any other
                // type leaves all four layouts hidden.
                switch (mDevice.getDeviceType()) {
                    case 1:
                        helper.setVisible(R.id.speedLayout, true);
                        helper.setVisible(R.id.speedTextLayout, true);
                        // Speed is kilometres over hours: a distance of 5000 over 1800 seconds
                        // gives 5 / 0.5 = 10; a sport time of 0 divides by zero in double
                        // arithmetic and yields Infinity, or NaN when distance is also 0.
                        helper.setText(R.id.speedTextView, Utils.formatKeepTwoFloat(sportDataCount.getDistance() / 1000d / (sportDataCount.getSportTime() / 60d / 60d)));
                        break;
                    case 2:
                        helper.setVisible(R.id.strokesLayout, true);
                        helper.setVisible(R.id.strokesTextLayout, true);
                        helper.setText(R.id.strokesTextView, String.format("%d", sportDataCount.getSpeeds()));
                        break;
                    case 3:
                        helper.setVisible(R.id.speedLayout, true);
                        helper.setVisible(R.id.speedTextLayout, true);
                        helper.setText(R.id.speedTextView, Utils.formatKeepTwoFloat(sportDataCount.getDistance() / 1000d / (sportDataCount.getSportTime() / 60d / 60d)));
                        break;
                }
            }
        };
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initDate() {
        // The device is passed to the query here, and the day results return later as an event.
        sportDataBiz.querySportDataCountByDate(mDevice, mPage);
    }

    @Override
    public void setOnClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // When getItem returns null the tap does nothing.
                SportDataCount sportDataCount = mAdapter.getItem(position);
                if (sportDataCount != null) {
                    try {
                        L.e(sportDataCount.getGtime());
                        // gtime is read as yyyyMMdd to get the day's Date; if it fails to parse,
                        // the exception is printed and no activity starts.
                        Date date = new SimpleDateFormat("yyyyMMdd").parse(sportDataCount.getGtime());
                        L.e(date.getTime() + "");
                        // The activity receives the same device this list was built for, together
                        // with the parsed day.
                        SportDataActivity.actionStart(getActivity(), mDevice, date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Only the day success and failure actions are handled and every other action is ignored.
     */
    public void onEventMainThread(SportDataCountEvent event) {
        switch (event.action) {
            case SportDataCountEvent.ACTION_QUERY_BY_DAY_SUCCESS:
                showSportDataCount(event.sportDataCountList);
                break;
            case SportDataCountEvent.ACTION_QUERY_BY_DAY_FAILED:
                showToastMessage(event.message);
                break;
            default:
                break;
        }
    }

    /**
     * Rows are shown as received, without merging; a null list keeps the current rows.
     */
    private void showSportDataCount(List<SportDataCount> sportDataCountList) {
        if (sportDataCountList != null) {
            mAdapter.replaceAll(sportDataCountList);
        }
    }
}
