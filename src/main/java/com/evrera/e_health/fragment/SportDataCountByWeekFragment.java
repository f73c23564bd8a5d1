/*
 * Lists weekly sport records for one Device under sticky week headers. newInstance stores the
 * device, and initDate requests that device's week counts. onEventMainThread then shows the
 * returned rows as they are, or toasts the failure message. Each row shows time, distance and
 * calories, plus speed or strokes depending on the device type, so mDevice must be set before rows
 * are bound. findView has to run before initView.
 */
package com.evrera.e_health.fragment;

import android.view.View;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.R;
import com.evrera.e_health.adapter.SportDataCountAdapter;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.biz.ISportDataBiz;
import com.evrera.e_health.biz.SportDataBizImpl;
import com.evrera.e_health.entity.SportDataCount;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.SportDataCountEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.joanzapata.android.BaseAdapterHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 运动数据周统计
 */
public class SportDataCountByWeekFragment extends BaseFragment {

    private StickyListHeadersListView mListView;
    private SportDataCountAdapter mAdapter;
    private ISportDataBiz sportDataBiz = SportDataBizImpl.getInstance();

    /**
     * Page index sent with each query; nothing here changes it, so only page 0 is requested.
     */
    private int mPage = 0;
    /**
     * Set only through newInstance or setmDevice; both the query and every row bind read it.
     */
    private Device mDevice;

    public static SportDataCountByWeekFragment newInstance(Device device) {
        SportDataCountByWeekFragment fragment = new SportDataCountByWeekFragment();
        fragment.setmDevice(device);
        return fragment;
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
                    // gtime is read as week-year plus week-of-year and shown as week/year, with
                    // week numbering from the default locale's calendar. The year is the week's
                    // own, since week 1 may begin in December. A parse failure gives an empty
                    // header.
                    Date date = new SimpleDateFormat("yyyyww").parse(timeString);
                    // For "201905" the parsed week formats as "05/" and the key's first four
                    // characters add "2019", giving "05/2019".
                    return new SimpleDateFormat("ww/").format(date) + timeString.substring(0, 4);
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
                // Hiding all four optional layouts first keeps a reused row view from carrying the
                // previous item's visibility.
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
                        // gives 5 / 0.5 = 10; a sport time of 0 yields Infinity, or NaN when
                        // distance is also 0.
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
        // The result comes back as a SportDataCountEvent rather than from this call.
        sportDataBiz.querySportDataCountByWeek(mDevice, mPage);
    }

    @Override
    public void setOnClick() {

    }


    /**
     * Only the week success and failure actions are handled and every other action is ignored; the
     * handler does not check which fragment started the query.
     */
    public void onEventMainThread(SportDataCountEvent event) {
        switch (event.action) {
            case SportDataCountEvent.ACTION_QUERY_BY_WEEK_SUCCESS:
                showSportDataCount(event.sportDataCountList);
                break;
            case SportDataCountEvent.ACTION_QUERY_BY_WEEK_FAILED:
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
