/*
 * Shows the remote-diagnosis screen for a treadmill already linked by the scan screen, and talks
 * to it only through the BluetoothTmController singleton. The screen hosts an error fragment and a
 * diagnosis fragment. It asks the controller to read the errors and last session again, and fills
 * the information text whenever TreadmillDeviceInfoEvent reports a read or a finished check. The
 * Start check button gives the diagnosis fragment a callback; once that callback runs, the check
 * starts, and mChecking stays true until the machine reports ACTION_REMOTE_CHECKED. Displayed
 * values come from the static fields of TreadmillDeviceInfo, which this screen only reads.
 */
package com.evrera.e_health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.event.TreadmillDeviceInfoEvent;
import com.evrera.e_health.fragment.remoteDiagnosis.RemoteDErrorFragment;
import com.evrera.e_health.fragment.remoteDiagnosis.RemoteDiagnosisFragment;
import com.evrera.e_health.util.BluetoothTmController;
import com.evrera.e_health.util.TreadmillDeviceInfo;

/**
 * Remote diagnosis of a linked treadmill: its information, last ten errors and last session, then,
 * once the customer's data is filled in, the live check until the machine reports it done.
 */
public class RemoteDiagnosisActivity extends BaseActivity {
    private TextView mDeviceInfoTextView;
    private Button mStartCheckButton;
    private RemoteDErrorFragment mErrorFragment;
    private RemoteDiagnosisFragment mDiagnosisFragment;
    /**
     * True from diagnoseStart until ACTION_REMOTE_CHECKED; onDestroy uses it to stop a check still
     * running when the screen closes.
     */
    private boolean mChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_diagnosis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a check in progress is stopped, so closing the screen after the check finished
        // sends nothing.
        if (mChecking) {
            BluetoothTmController.getInstance(null).diagnoseStop();
        }
    }

    @Override
    protected void findView() {
        mDeviceInfoTextView = (TextView) findViewById(R.id.mDeviceInfoTextView);
        mStartCheckButton = (Button) findViewById(R.id.mStartCheckButton);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.remote_diagnosis));
        mErrorFragment = new RemoteDErrorFragment();
        mDiagnosisFragment = new RemoteDiagnosisFragment();
        // This runs inside setContentView, where BaseActivity calls initView, so the containers
        // mErrorLayout and mDiagnosisLayout already exist.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.mErrorLayout, mErrorFragment)
                .add(R.id.mDiagnosisLayout, mDiagnosisFragment)
                .commit();
        // The link already read the information pages, errors and last session, maybe before
        // this screen was listening; the errors and last session are read again, and their
        // reply (TreadmillDeviceInfoEvent 1) shows everything.
        BluetoothTmController.getInstance(null).readErrorLast10Message();
    }

    @Override
    protected void initEvent() {
        // The activity itself is the listener, so the tap arrives in onClick below.
        mStartCheckButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mStartCheckButton:
                // The tap does not start the check by itself. It only hands the fragment a
                // callback, and the check starts when the fragment calls customerData with the
                // customer's data.
                mDiagnosisFragment.setCustomerDataCallBack(new RemoteDiagnosisFragment.CustomerDataCallBack() {
                    @Override
                    public void customerData(String... strings) {
                        mChecking = true;
                        // Disabling the button stops a second diagnoseStart being sent while the
                        // check runs; ACTION_REMOTE_CHECKED enables it again.
                        mStartCheckButton.setEnabled(false);
                        BluetoothTmController.getInstance(null).diagnoseStart();
                    }
                });
                break;
        }
    }

    /**
     * EventBus calls this on the main thread, as the name onEventMainThread asks. BaseActivity
     * registered the screen in onCreate, before initView sent the read, so the reply is not
     * missed. Other actions are ignored.
     */
    public void onEventMainThread(TreadmillDeviceInfoEvent event) {
        switch (event.action) {
            case TreadmillDeviceInfoEvent.ACTION_READ_INFORMATION_SUCCEED:
                mDeviceInfoTextView.setText(deviceInfoText());
                break;
            case TreadmillDeviceInfoEvent.ACTION_REMOTE_CHECKED:
                mChecking = false;
                mStartCheckButton.setEnabled(true);
                // The text is built again from the current TreadmillDeviceInfo fields now that the
                // check is over.
                mDeviceInfoTextView.setText(deviceInfoText());
                showToastMessage("Check finished");
                break;
        }
    }

    /**
     * Concatenates the static TreadmillDeviceInfo fields as they stand at call time, one line per
     * group. Nothing is cached, so each call shows the latest values read.
     */
    private String deviceInfoText() {
        return "Treadmill model: " + TreadmillDeviceInfo.treadmill_model
                + "\nController: " + TreadmillDeviceInfo.controller_model + " v" + TreadmillDeviceInfo.controller_soft_version
                + "\nMonitor: " + TreadmillDeviceInfo.monitor_mode + " v" + TreadmillDeviceInfo.monitor_soft_version
                + "\nBrand: " + TreadmillDeviceInfo.brand_no + "  Maker: " + TreadmillDeviceInfo.manufacturer_no
                + "\nMotor: " + TreadmillDeviceInfo.motor_model + "  maker " + TreadmillDeviceInfo.motor_manufacturer_no
                + "  power " + TreadmillDeviceInfo.motor_power
                + "\nIncline motor: " + TreadmillDeviceInfo.incline_motor_model + "  maker " + TreadmillDeviceInfo.incline_motor_manufacturer_no
                + "\nMotor wheel: " + TreadmillDeviceInfo.motor_wheel_size + "  roller wheel: " + TreadmillDeviceInfo.roller_wheel_size
                + "  roller: " + TreadmillDeviceInfo.roller_size
                + "\nCurrent limits: " + TreadmillDeviceInfo.current_limit1 + " / " + TreadmillDeviceInfo.current_limit2
                + "  precision " + TreadmillDeviceInfo.current_limit_divide
                + "\nIncline AD: " + TreadmillDeviceInfo.incline_low_ad + " - " + TreadmillDeviceInfo.incline_high_ad
                + "  max level " + TreadmillDeviceInfo.incline_level_max
                + "\nSpeed sensing: " + TreadmillDeviceInfo.speed_induction_mode
                + "  speed " + TreadmillDeviceInfo.speed_min + " - " + TreadmillDeviceInfo.speed_max
                + "\nTotal time: " + TreadmillDeviceInfo.total_time + "  total distance: " + TreadmillDeviceInfo.total_distance
                + "  oilings: " + TreadmillDeviceInfo.refueling_times
                + "\nLast session: distance " + TreadmillDeviceInfo.last_distance + "  time " + TreadmillDeviceInfo.last_time
                + "  calories " + TreadmillDeviceInfo.last_calories + "  mode " + TreadmillDeviceInfo.last_sport_mode
                + "\n  speed max " + TreadmillDeviceInfo.last_speed_max + "  average " + TreadmillDeviceInfo.last_speed_average
                + "  incline max " + TreadmillDeviceInfo.last_incline_max
                + "\n  heart rate max " + TreadmillDeviceInfo.last_heart_rate_max + "  average " + TreadmillDeviceInfo.last_heart_rate_average
                + "\nMotor voltage: high " + TreadmillDeviceInfo.motor_high_voltage + "  low " + TreadmillDeviceInfo.motor_low_voltage
                + "  minimum current " + TreadmillDeviceInfo.motor_min_current;
    }

    /**
     * Needs no extras, because the machine is the one the controller is already linked to.
     */
    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, RemoteDiagnosisActivity.class));
    }
}
