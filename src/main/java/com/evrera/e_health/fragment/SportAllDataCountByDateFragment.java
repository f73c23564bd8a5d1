/*
 * Lists exercise statistics as one row per day under sticky date headers. initDate asks the sport
 * data service for page mPage, and the result arrives as a SportDataCountEvent in
 * onEventMainThread. On success the records are merged by day and replace the adapter's rows; on
 * failure the event's message is shown as a toast. Tapping a row parses that day's key back into a
 * Date and opens SportAllDataActivity for it.
 */
package com.evrera.e_health.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SportAllDataActivity;
import com.evrera.e_health.adapter.SportAllDataCountAdapter;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.biz.ISportDataBiz;
import com.evrera.e_health.biz.SportDataBizImpl;
import com.evrera.e_health.entity.SportAllDataCount;
import com.evrera.e_health.entity.SportDataCount;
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
 * 以天为单位显示统计数据
 */
public class SportAllDataCountByDateFragment extends BaseFragment {
    private StickyListHeadersListView mListView;
    private SportAllDataCountAdapter mAdapter;
    /**
     * Instance comes from getInstance; the results of its query are read from SportDataCountEvent
     * in onEventMainThread.
     */
    private ISportDataBiz sportDataBiz = SportDataBizImpl.getInstance();
    private int mPage = 0;

    public static SportAllDataCountByDateFragment newInstance() {
        return new SportAllDataCountByDateFragment();
    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_sport_data_count_list;
    }

    @Override
    public void findView(View rootView) {
        mListView = (StickyListHeadersListView) rootView.findViewById(R.id.mListView);
    }

    @Override
    public void initView() {
        mAdapter = new SportAllDataCountAdapter(getActivity(), R.layout.item_sport_all_data_count, new ArrayList<SportAllDataCount>()) {
            @Override
            public String formatTimeHeaderString(String time) {
                try {
                    Date date = new SimpleDateFormat("yyyyMMdd").parse(time);
                    return new SimpleDateFormat("MM/dd/yyyy").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void convert(BaseAdapterHelper baseAdapterHelper, SportAllDataCount sportAllDataCount) {
                int sportTime = sportAllDataCount.getSportTime();
                // sportTime is split into whole minutes and remaining seconds: 125 becomes 2 and
                // 5.
                baseAdapterHelper.setText(R.id.timeTextView, Utils.formatMinuteAndSecondToShow(sportTime / 60, sportTime % 60));
                // Distance is divided by 1000 before formatting and gets a km suffix, so 1530
                // becomes 1.53.
                baseAdapterHelper.setText(R.id.distanceTextView, Utils.formatKeepTwoFloat(sportAllDataCount.getDistance() / 1000.0) + "km");
                baseAdapterHelper.setText(R.id.caloriesTextView, sportAllDataCount.getCalories() + "");
            }
        };
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initDate() {
        // The first argument is null. Rows appear only when onEventMainThread receives
        // ACTION_QUERY_BY_DAY_SUCCESS.
        sportDataBiz.querySportDataCountByDate(null, mPage);
    }

    @Override
    public void setOnClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null rows are ignored. A date key that fails to parse is only printed, and no
                // screen opens.
                SportAllDataCount sportAllDataCount = mAdapter.getItem(position);
                if (sportAllDataCount != null) {
                    try {
                        L.e(sportAllDataCount.getGtime());
                        // Parses the row's yyyyMMdd key to the start of that day in the default
                        // time zone and passes it on as a Date.
                        Date date = new SimpleDateFormat("yyyyMMdd").parse(sportAllDataCount.getGtime());
                        L.e("" + date.getTime());
                        SportAllDataActivity.actionStart(getActivity(), date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void onEventMainThread(SportDataCountEvent event) {
        // Only the two by-day actions are handled; any other action is ignored.
        switch (event.action) {
            case SportDataCountEvent.ACTION_QUERY_BY_DAY_SUCCESS:
                showSportDataCount(event.sportDataCountList);
                break;
            case SportDataCountEvent.ACTION_QUERY_BY_DAY_FAILED:
                showToastMessage(event.message);
                break;
        }
    }

    /**
     * 显示查询成功的数据
     */
    private void showSportDataCount(List<SportDataCount> sportDataCountList) {
        // A null list keeps the current rows; otherwise the merged rows replace them.
        if (sportDataCountList != null) {
            mAdapter.replaceAll(converToSportAllDataCount(sportDataCountList));
        }
    }

    /**
     * 将查询到的数据按日期合并为运动总的信息类
     */
    private List<SportAllDataCount> converToSportAllDataCount(List<SportDataCount> sportDataCountList) {
        // Returns null for null input and an empty list for empty input.
        if (sportDataCountList != null) {
            List<SportAllDataCount> sportAllDataCounts = new ArrayList<>();
            SportAllDataCount currentSportAllDataCount = null;
            String currentGtime = "";
            for (int i = 0; i < sportDataCountList.size(); i++) {
                SportDataCount sportDataCount = sportDataCountList.get(i);
                // Only consecutive records with the same gtime merge, so the input must be grouped
                // by day. Day A with 100 and 50 calories, then day B with 30, gives A 150 and B
                // 30; the order A, B, A would give three rows.
                if (currentGtime.equals(sportDataCount.getGtime()) && currentSportAllDataCount != null) {
                    currentSportAllDataCount.setCalories(currentSportAllDataCount.getCalories() + sportDataCount.getCalories());
                    currentSportAllDataCount.setDistance(currentSportAllDataCount.getDistance() + sportDataCount.getDistance());
                    currentSportAllDataCount.setSportTime(currentSportAllDataCount.getSportTime() + sportDataCount.getSportTime());
                    // Each merged record also adds its etype to the group's types.
                    currentSportAllDataCount.getTypes().add(sportDataCount.getEtype());
                } else {
                    // A new key closes the previous group before the next one starts.
                    if (currentSportAllDataCount != null) {
                        sportAllDataCounts.add(currentSportAllDataCount);
                    }
                    currentGtime = sportDataCount.getGtime();
                    currentSportAllDataCount = new SportAllDataCount();
                    currentSportAllDataCount.setCalories(sportDataCount.getCalories());
                    currentSportAllDataCount.setDistance(sportDataCount.getDistance());
                    currentSportAllDataCount.setSportTime(sportDataCount.getSportTime());
                    currentSportAllDataCount.setGtime(currentGtime);
                    currentSportAllDataCount.getTypes().add(sportDataCount.getEtype());
                }

            }
            // The last group is never closed inside the loop, so it is added here.
            if (currentSportAllDataCount != null) {
                sportAllDataCounts.add(currentSportAllDataCount);
            }
            return sportAllDataCounts;
        }
        return null;
    }
}
