/*
 * Shows ten treadmill fault codes as labelled text lines. findView binds the ten TextViews, and
 * onEventMainThread fills them when a read-information-succeeded event arrives. The values come
 * from the static error_last1 to error_last10 fields of TreadmillDeviceInfo, not from the event
 * itself, so findView must have run before such an event is handled.
 */
package com.evrera.e_health.fragment.remoteDiagnosis;

import android.view.View;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.event.TreadmillDeviceInfoEvent;
import com.evrera.e_health.util.TreadmillDeviceInfo;

/**
 * 远程诊断 故障码
 */
public class RemoteDErrorFragment extends BaseFragment {

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_remote_derror;
    }

    @Override
    public void findView(View view) {
        // Binds each layout id to its field in order, so error N in the layout always receives the
        // error_lastN value in the event handler.
        error1TextView = (TextView) view.findViewById(R.id.error1TextView);
        error2TextView = (TextView) view.findViewById(R.id.error2TextView);
        error3TextView = (TextView) view.findViewById(R.id.error3TextView);
        error4TextView = (TextView) view.findViewById(R.id.error4TextView);
        error5TextView = (TextView) view.findViewById(R.id.error5TextView);
        error6TextView = (TextView) view.findViewById(R.id.error6TextView);
        error7TextView = (TextView) view.findViewById(R.id.error7TextView);
        error8TextView = (TextView) view.findViewById(R.id.error8TextView);
        error9TextView = (TextView) view.findViewById(R.id.error9TextView);
        error10TextView = (TextView) view.findViewById(R.id.error10TextView);
    }

    /**
     * The three lifecycle hooks are intentionally empty because this page only fills its views
     * when an event arrives.
     */
    @Override
    public void initView() {

    }

    @Override
    public void setOnClick() {

    }

    @Override
    public void initDate() {

    }

    /**
     * Package-private and unset until findView runs, so they are null before the view is created.
     */
    TextView error1TextView;
    TextView error2TextView;
    TextView error3TextView;
    TextView error4TextView;
    TextView error5TextView;
    TextView error6TextView;
    TextView error7TextView;
    TextView error8TextView;
    TextView error9TextView;
    TextView error10TextView;


    public void onEventMainThread(TreadmillDeviceInfoEvent event) {
        // Every other action is ignored. The text therefore keeps its last values, or stays empty,
        // until a successful read is reported.
        if (event.action == TreadmillDeviceInfoEvent.ACTION_READ_INFORMATION_SUCCEED) {
            // Each line reads whatever TreadmillDeviceInfo holds at this moment, so the data shown
            // depends on that shared static state having been refreshed before the event was
            // posted.
            error1TextView.setText("error1：" + TreadmillDeviceInfo.error_last1);
            error2TextView.setText("error2：" + TreadmillDeviceInfo.error_last2);
            error3TextView.setText("error3：" + TreadmillDeviceInfo.error_last3);
            error4TextView.setText("error4：" + TreadmillDeviceInfo.error_last4);
            error5TextView.setText("error5：" + TreadmillDeviceInfo.error_last5);
            error6TextView.setText("error6：" + TreadmillDeviceInfo.error_last6);
            error7TextView.setText("error7：" + TreadmillDeviceInfo.error_last7);
            error8TextView.setText("error8：" + TreadmillDeviceInfo.error_last8);
            error9TextView.setText("error9：" + TreadmillDeviceInfo.error_last9);
            error10TextView.setText("error10：" + TreadmillDeviceInfo.error_last10);
        }
    }
}
