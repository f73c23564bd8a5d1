/*
 * Shows sport totals grouped by week in a sticky-header list, with no device given to the query.
 * initDate starts the week query on the shared SportDataBizImpl instance, and the outcome comes
 * back to onEventMainThread as a SportDataCountEvent. A failure shows a toast; a success passes
 * the rows through converToSportAllDataCount, which folds adjacent rows sharing a gtime into one
 * SportAllDataCount. The anonymous adapter then formats each merged row and its week header.
 * findView has to run before initView, since initView hands the adapter to mListView.
 */
package com.evrera.e_health.fragment;

import android.view.View;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.R;
import com.evrera.e_health.adapter.SportAllDataCountAdapter;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.biz.ISportDataBiz;
import com.evrera.e_health.biz.SportDataBizImpl;
import com.evrera.e_health.entity.SportAllDataCount;
import com.evrera.e_health.entity.SportDataCount;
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
public class SportAllDataCountByWeekFragment extends BaseFragment {

    private StickyListHeadersListView mListView;
    private SportAllDataCountAdapter mAdapter;
    /**
     * Shared instance from getInstance(); the queries it starts report back through
     * SportDataCountEvent rather than through any value used here.
     */
    private ISportDataBiz sportDataBiz = SportDataBizImpl.getInstance();

    /**
     * Page index sent with each query; nothing here changes it, so only page 0 is requested.
     */
    private int mPage = 0;

    public static SportAllDataCountByWeekFragment newInstance() {
        return new SportAllDataCountByWeekFragment();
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
        // The adapter starts with an empty list; rows appear only once a success event calls
        // replaceAll.
        mAdapter = new SportAllDataCountAdapter(getActivity(), R.layout.item_sport_all_data_count, new ArrayList<SportAllDataCount>()) {
            @Override
            public String formatTimeHeaderString(String timeString) {
                try {
                    // timeString is read as week-year plus week-of-year and shown as week/year.
                    // Week numbering follows the default locale's calendar. The year is the
                    // week's own, since week 1 may begin in December. A value that fails to parse
                    // gives an empty header.
                    Date date = new SimpleDateFormat("yyyyww").parse(timeString);
                    // For "201905" the parsed week formats as "05/" and the first four characters
                    // of the key add "2019", giving "05/2019".
                    return new SimpleDateFormat("ww/").format(date) + timeString.substring(0, 4);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void convert(BaseAdapterHelper helper, SportAllDataCount sportDataCount) {
                // sportTime is split into whole minutes and leftover seconds by integer division,
                // so 125 becomes 2 and 5.
                helper.setText(R.id.timeTextView, Utils.formatMinuteAndSecondToShow(sportDataCount.getSportTime() / 60, sportDataCount.getSportTime() % 60));
                // distance is divided by 1000 in double arithmetic before formatting, so 2500
                // gives 2.5 ahead of the km suffix.
                helper.setText(R.id.distanceTextView, Utils.formatKeepTwoFloat(sportDataCount.getDistance() / 1000d) + "km");
                helper.setText(R.id.caloriesTextView, "" + sportDataCount.getCalories());
            }
        };
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initDate() {
        // Passes null as the device along with the current page; the result arrives later in
        // onEventMainThread.
        sportDataBiz.querySportDataCountByWeek(null, mPage);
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
     * A null list leaves the rows already shown; otherwise the merged list replaces them all.
     */
    private void showSportDataCount(List<SportDataCount> sportDataCountList) {
        if (sportDataCountList != null) {
            mAdapter.replaceAll(converToSportAllDataCount(sportDataCountList));
        }
    }

    /**
     * Returns null only for null input, which showSportDataCount already screens out; an empty
     * input gives an empty list.
     */
    private List<SportAllDataCount> converToSportAllDataCount(List<SportDataCount> sportDataCountList) {
        if (sportDataCountList != null) {
            List<SportAllDataCount> sportAllDataCountList = new ArrayList<>();

            SportAllDataCount sportAllDataCount = null;
            String lastGtime = "";

            for (int i = 0; i < sportDataCountList.size(); i++) {
                SportDataCount sportDataCount = sportDataCountList.get(i);
                // A new group opens on the first row or whenever gtime differs from the previous
                // row's, so only adjacent rows merge: gtimes 201905, 201905, 201906, 201905 give
                // three groups, the first holding two rows.
                if (!lastGtime.equals(sportDataCount.getGtime()) || sportAllDataCount == null) {

                    // A finished group is stored only when the next one opens, which is why the
                    // last group needs the add after the loop.
                    if (sportAllDataCount != null) {
                        sportAllDataCountList.add(sportAllDataCount);
                    }

                    lastGtime = sportDataCount.getGtime();
                    sportAllDataCount = new SportAllDataCount();
                    sportAllDataCount.setCalories(sportDataCount.getCalories());
                    sportAllDataCount.setDistance(sportDataCount.getDistance());
                    sportAllDataCount.setSportTime(sportDataCount.getSportTime());
                    sportAllDataCount.setGtime(lastGtime);
                    // Every row adds its etype, so a type that appears in two rows of one week is
                    // listed twice.
                    sportAllDataCount.getTypes().add(sportDataCount.getEtype());
                } else {
                    // Calories, distance and sport time are summed into the open group; rows of
                    // 100 and 250 calories give 350.
                    sportAllDataCount.setCalories(sportAllDataCount.getCalories() + sportDataCount.getCalories());
                    sportAllDataCount.setDistance(sportAllDataCount.getDistance() + sportDataCount.getDistance());
                    sportAllDataCount.setSportTime(sportAllDataCount.getSportTime() + sportDataCount.getSportTime());
                    sportAllDataCount.getTypes().add(sportDataCount.getEtype());
                }
            }
            // Adds the group still open when the loop ends; with an empty input none was opened
            // and nothing is added.
            if (sportAllDataCount != null) {
                sportAllDataCountList.add(sportAllDataCount);
            }

            return sportAllDataCountList;
        }
        return null;
    }
}
