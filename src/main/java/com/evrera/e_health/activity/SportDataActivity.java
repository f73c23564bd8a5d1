/*
 * Lists one device's sport records for one day. Each row shows the record's start time of day,
 * duration, distance and calories, plus either speed or strokes. actionStart packs the device and
 * the day into the intent, and onCreate unpacks them. initView builds the row adapter and sets the
 * date title, and initEvent requests the first page for that device and day. The shared sport data
 * service answers with SportDataEvent objects that either fill the list or raise a toast.
 */
package com.evrera.e_health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.houwei.utils.common.Utils;
import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.biz.ISportDataBiz;
import com.evrera.e_health.biz.SportDataBizImpl;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.event.SportDataEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

public class SportDataActivity extends BaseActivity{
    /**
     * Keys under which actionStart stores the device and the day, and under which onCreate reads
     * them back.
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    private static final String PARAM_TIME = "param_time";
    private ListView mListView;

    private ISportDataBiz sportDataBiz = SportDataBizImpl.getInstance();
    /**
     * Sent as the page to query; it is never advanced in this class.
     */
    private int mPage = 1;
    private QuickAdapter<SportData> mAdapter;
    private Device mDevice;
    private Date mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
            // Both extras are needed later: mDevice in every row bind and in the query, and mTime
            // in the title and the query.
            mTime = (Date) intent.getSerializableExtra(PARAM_TIME);
        }
        setContentView(R.layout.activity_sport_data);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        mAdapter = new QuickAdapter<SportData>(mContext, R.layout.item_sport_data, new ArrayList<SportData>()) {
            @Override
            protected void convert(BaseAdapterHelper helper, SportData item) {
                // Only the time of day is shown, using the HH:mm:ss pattern, because the date is
                // already in the screen title.
                helper.setText(R.id.topTimeTextView, Utils.millisToStringDate(item.getStartTime(), "HH:mm:ss"));

                // Minutes are the quotient and seconds the remainder of dividing by 60, so an
                // integer value of 90 gives 1 and 30.
                helper.setText(R.id.timeTextView,
                        Utils.formatMinuteAndSecondToShow(item.getSportTime()/ 60, item.getSportTime() % 60));
                // Dividing by 1000.0 keeps the fraction, so 1234 becomes 1.234 before formatting.
                helper.setText(R.id.distanceTextView, Utils.formatKeepTwoFloat(item.getDistance() / 1000.0) + " km");
                helper.setText(R.id.caloriesTextView, item.getCalory() + "");

                // Every optional block is hidden before the switch because list rows are reused. A
                // device type other than 1, 2 or 3 leaves them all hidden.
                helper.setVisible(R.id.speedLayout, false);
                helper.setVisible(R.id.speedTextLayout, false);

                helper.setVisible(R.id.strokesLayout, false);
                helper.setVisible(R.id.strokesTextLayout, false);

                // Unlike the all-data screen, the layout depends on the device type rather than on
                // each record, so every row on one screen shows the same block. mDevice must not
                // be null here.
                switch (mDevice.getDeviceType()) {
                    case 1:
                        helper.setVisible(R.id.speedLayout, true);
                        helper.setVisible(R.id.speedTextLayout, true);
                        // Speed in km/h is kilometres over hours. For example, 5000 with a sport
                        // time of 1800 gives 10; a sport time of 0 gives 0.
                        helper.setText(R.id.speedTextView, Utils.formatKeepTwoFloat(item.getSportTime() == 0 ? 0
                                : item.getDistance() / 1000.0 / (item.getSportTime() / 60.0 / 60.0)) + "km/h");
                        break;
                    case 2:
                        helper.setVisible(R.id.strokesLayout, true);
                        helper.setVisible(R.id.strokesTextLayout, true);
                        // Casting to int drops the fraction, so a value of 17.9 prints as 17.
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
        // The title shows the requested day as year/month/day.
        setTitle(new SimpleDateFormat("yyyy/MM/dd").format(mTime));
    }

    @Override
    protected void initEvent() {
        // Asks for this device's records on the day held in mTime, sent as its millisecond value
        // in text form.
        sportDataBiz.querySportDataByDate(mDevice, ""+ mTime.getTime(), mPage);
    }

    private void initialize() {
        mListView = (ListView) findViewById(R.id.mListView);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Success replaces the adapter's list with the returned records, and failure shows the message
     * carried by the event.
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

    /**
     * The device and the Date travel as serializable extras, and both must be given for the screen
     * to work.
     */
    public static void actionStart(Context from, Device device, Date time){
        Intent starter = new Intent(from, SportDataActivity.class);
        starter.putExtra(SportDataActivity.PARAM_DEVICE_INFO, device);
        starter.putExtra(SportDataActivity.PARAM_TIME, time);
        from.startActivity(starter);
    }
}
