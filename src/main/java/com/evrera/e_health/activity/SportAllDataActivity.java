/*
 * Shows every sport record of one day in a sticky-header list, without limiting it to a device.
 * actionStart puts the day into the intent, and onCreate reads it back into mTime. initView builds
 * the row adapter and titles the screen with the date, and initEvent asks the shared sport data
 * service for that day's first page. Results come back as SportDataEvent objects, which either
 * replace the list contents or show the failure message.
 */
package com.evrera.e_health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.adapter.SportAllDataAdapter;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.biz.ISportDataBiz;
import com.evrera.e_health.biz.SportDataBizImpl;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.event.SportDataEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.joanzapata.android.BaseAdapterHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SportAllDataActivity extends BaseActivity{
    /**
     * Intent extra key that actionStart writes and onCreate reads, so both sides agree on where
     * the day is stored.
     */
    private static final String PARAM_TIME = "param_time";
    private StickyListHeadersListView mListView;

    private ISportDataBiz sportDataBiz = SportDataBizImpl.getInstance();
    /**
     * Page number sent with the query; nothing in this class changes it, so only page 1 is ever
     * requested.
     */
    private int mPage = 1;
    private SportAllDataAdapter mAdapter;
    private Date mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // actionStart stores a Date, so this cast holds for intents built there; without the
            // extra, mTime stays null.
            mTime = (Date) intent.getSerializableExtra(PARAM_TIME);
        }
        setContentView(R.layout.activity_sport_all_data);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        // The adapter starts with an empty list, and rows appear only after replaceAll runs in
        // onEventMainThread.
        mAdapter = new SportAllDataAdapter(mContext, R.layout.item_sport_all_data, new ArrayList<SportData>()) {
            @Override
            protected void convert(BaseAdapterHelper helper, SportData item) {
                // Splits the sport time by 60 into minutes and seconds; for example, an integer
                // value of 125 gives 2 and 5.
                helper.setText(R.id.timeTextView,
                        Utils.formatMinuteAndSecondToShow(item.getSportTime()/ 60, item.getSportTime() % 60));
                // Dividing by 1000.0 gives a decimal before formatting, so 2500 becomes 2.5.
                helper.setText(R.id.distanceTextView, Utils.formatKeepTwoFloat(item.getDistance() / 1000.0) + " km");
                helper.setText(R.id.caloriesTextView, item.getCalory() + "");

                // All four optional layouts are hidden first because list rows are recycled.
                // Without this, a reused row could keep the speed or strokes block of an earlier
                // record. Etype values other than 1, 2 and 3 leave all four hidden.
                helper.setVisible(R.id.speedLayout, false);
                helper.setVisible(R.id.speedTextLayout, false);

                helper.setVisible(R.id.strokesLayout, false);
                helper.setVisible(R.id.strokesTextLayout, false);

                // The layout is chosen for each record from its own etype: 1 and 3 show speed, and
                // 2 shows strokes.
                switch (item.getEtype()) {
                    case 1:
                        helper.setVisible(R.id.speedLayout, true);
                        helper.setVisible(R.id.speedTextLayout, true);
                        // Speed in km/h is kilometres over hours. For example, 5000 with a sport
                        // time of 1800 gives 5.0 / 0.5 = 10; a sport time of 0 gives 0.
                        helper.setText(R.id.speedTextView, Utils.formatKeepTwoFloat(item.getSportTime() == 0 ? 0
                                : item.getDistance() / 1000.0 / (item.getSportTime() / 60.0 / 60.0)) + "km/h");
                        break;
                    case 2:
                        helper.setVisible(R.id.strokesLayout, true);
                        helper.setVisible(R.id.strokesTextLayout, true);
                        // The int cast drops any fraction of the speed value before it is printed
                        // as strokes.
                        helper.setText(R.id.strokesTextView, String.format("%d", (int) item.getSpeed()));
                        break;
                    case 3:
                        helper.setVisible(R.id.speedLayout, true);
                        helper.setVisible(R.id.speedTextLayout, true);
                        helper.setText(R.id.speedTextView, Utils.formatKeepTwoFloat(item.getSportTime() == 0 ? 0
                                : item.getDistance() / 1000.0 / (item.getSportTime() / 60.0 / 60.0)) + "km/h");
                        break;
                }

                AppContext.getInstance().setNumTextTypeface(
                        (TextView) helper.getView(R.id.timeTextView),
                        (TextView) helper.getView(R.id.distanceTextView),
                        (TextView) helper.getView(R.id.caloriesTextView),
                        (TextView) helper.getView(R.id.speedTextView),
                        (TextView) helper.getView(R.id.strokesTextView));
            }
        };

        mListView.setAdapter(mAdapter);
        // Needs mTime to be set, as actionStart does; the title shows the day as year/month/day.
        setTitle(new SimpleDateFormat("yyyy/MM/dd").format(mTime));
    }

    @Override
    protected void initEvent() {
        // Passes null as the device and the day as a millisecond string; the answer arrives
        // through onEventMainThread.
        sportDataBiz.querySportDataByDate(null, ""+ mTime.getTime(), mPage);
    }

    private void initialize() {
        mListView = (StickyListHeadersListView) findViewById(R.id.mListView);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Handles query results: success swaps in the whole returned list, and failure shows the
     * event's message. Other actions are ignored.
     */
    public void onEventMainThread(SportDataEvent event) {
        switch (event.action) {
            case SportDataEvent.ACTION_QUERY_BY_DATE_SUCCESS:  // 查询列表
                mAdapter.replaceAll(event.sportDataList);
                break;
            case SportDataEvent.ACTION_QUERY_BY_DATE_FAILED:
                showToastMessage(event.message);
                break;
        }
    }

    public static void actionStart(Context from, Date time){
        Intent starter = new Intent(from, SportAllDataActivity.class);
        starter.putExtra(SportAllDataActivity.PARAM_TIME, time);
        from.startActivity(starter);
    }
}
