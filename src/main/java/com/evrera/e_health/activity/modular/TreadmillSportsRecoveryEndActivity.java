/*
 * Shows the outcome of a finished recovery session. actionStart puts a Device and a result string
 * into the launching Intent under the two key constants, and onCreate reads them back before
 * calling setContentView. findView hands off to initialize, which writes the result into the
 * result text view. On back press, if mIsRunning is true the user must confirm, and the treadmill
 * sport is stopped before the screen closes; otherwise the normal back behaviour applies.
 */
package com.evrera.e_health.activity.modular;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.util.BluetoothTmController;

/**
 * Description   康复结束的界面
 */

public class TreadmillSportsRecoveryEndActivity extends BaseActivity {


    /**
     * Intent extra keys. actionStart and onCreate must use the same constants, or the extras come
     * back as null.
     */
    private static final String PARAM_DEVICE_INFO = "param_device_info";
    private static final String RECOVERY_RESULT = "param_recovery_result";
    private TextView mRecoveryResultLevel;
    private String result;


    private Device mDevice;
    public boolean mIsRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // getSerializableExtra returns null when the extra is missing, so both mDevice and
            // result may stay null.
            mDevice = (Device) intent.getSerializableExtra(PARAM_DEVICE_INFO);
            //接收康复的结果
            result = (String) intent.getSerializableExtra(RECOVERY_RESULT);
        }

        setContentView(R.layout.activity_treadmill_sports_recovery_end);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.recovery));
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Only the running case needs a confirmation, because leaving then also stops the sport on
        // the device.
        if (mIsRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.confirm));
            builder.setMessage(getString(R.string.determine_the_exits));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The sport is stopped through the shared controller before finish(), so the
                    // device is not left running after this screen closes.
                    BluetoothTmController.getInstance(null).stopSport();
                    finish();
                }
            });
            // A null listener on the negative button just dismisses the dialog and keeps the
            // activity open.
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Description   初始化控件
     */
    private void initialize() {

        mRecoveryResultLevel = (TextView) findViewById(R.id.mRecoveryResultLevel);

        // Without a result extra, the text view keeps whatever text the layout gives it.
        if (result != null) {
            mRecoveryResultLevel.setText(result);
        }

    }


    /**
     * 启动该Activity的静态方法
     * @param context  上下文
     * @param device 设备实体
     * @param result 康复的结果
     */
    public static void actionStart(Context context, Device device, String result) {
        // An explicit Intent that carries the device and the result; onCreate reads them back
        // under the same keys.
        Intent intent = new Intent(context, TreadmillSportsRecoveryEndActivity.class);
        intent.putExtra(PARAM_DEVICE_INFO, device);
        intent.putExtra(RECOVERY_RESULT, result);
        context.startActivity(intent);
    }



}
