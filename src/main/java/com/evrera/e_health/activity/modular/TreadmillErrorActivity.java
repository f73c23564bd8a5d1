/*
 * Shows a treadmill fault screen with a picture, a title and a fix hint chosen from the error code
 * given at launch. setErrorImage does the lookup. It runs again whenever a device-error event
 * arrives, so the open screen is updated in place. A static handle to the live screen lets other
 * code find it through getInstance. A live sport update or an auto-finish event closes the screen.
 */
package com.evrera.e_health.activity.modular;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.event.BluetoothEvent;

/**
 * 跑步机故障界面
 */
public class TreadmillErrorActivity extends BaseActivity {

    //参数
    private final static String PARAM_DEVICE_ERROR_CODE = "param_device_err";

    //错误码
    private int err;

    //变量
    private final static String E0_TITLE = "E0 Safety Lock";
    /**
     * Titles and hints are fixed English text rather than string resources, so they do not follow
     * the app language.
     */
    private final static String E0_SOLUTION = "Connect to safety lock according to the picture above.";
    private final static String E1_TITLE = "E1 Losing Speed Signal";
    private final static String E1_SOLUTION = "Make sure speed signal wire works fine and retry powering on system.";
    private final static String E2_TITLE ="E2 Overloading";
    private final static String E2_SOLUTION ="Re-powering the controller to clear the error.";
    private final static String E4_TITLE = "E4 Engine Exception";
    private final static String E4_SOLUTION = "Make sure the engine wire and voltage work fine, then re-powering to clear the error.";
    private final static String E5_TITLE = "E5 Communication Connection Interrupting";
    private final static String E5_SOLUTION = "Check the communication wire whether it's connected or not.";
    private final static String E6_TITLE = "E6 Under-voltage Protection";
    private final static String E6_SOLUTION = "Check whether machine is under voltage or the power tube breakdown.";
    private final static String E50_TITLE = "E50 Need Oil";
    private final static String E50_SOLUTION = "Add oil to machine";

    //控件
    private ImageView mErrorImage;
    private TextView mErrorTitleText;
    private TextView mErrorSolutionText;

    /**
     * Set in onCreate and cleared in onDestroy. It holds the most recently created screen.
     */
    private static TreadmillErrorActivity mInstance;

    /**
     * The screen now showing, or null when none is.
     */
    public static TreadmillErrorActivity getInstance(){
        return mInstance;
    }

    //生命周期函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A newer screen replaces the handle here. The check in onDestroy keeps an older one from
        // clearing it.
        mInstance = this;

        //初始化Content View
        Intent intent = getIntent();
        if (intent != null) {
            // actionStart puts an int, which arrives boxed as an Integer and is unboxed here.
            err = (Integer) intent.getSerializableExtra(PARAM_DEVICE_ERROR_CODE);
        }
        setContentView(R.layout.activity_treadmill_error);
    }

    //初始化控件
    @Override
    protected void findView() {
        initialize();
    }

    //初始化控件的值
    @Override
    protected void initView() {
        setTitle(getString(R.string.error));
    }

    //初始化控件事件
    @Override
    protected void initEvent() {

    }

    //控件点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    //返回键
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handle only if it still points at this screen. For example, if screen A is
        // destroyed after screen B was created, B stays reachable.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    //初始化控件
    private void initialize() {
        mErrorImage = (ImageView) findViewById(R.id.mErrorImage);
        mErrorTitleText = (TextView) findViewById(R.id.mErrorTitleText);
        mErrorSolutionText = (TextView) findViewById(R.id.mErrorSolutionText);
        // Must follow the lookups above, because setErrorImage writes into those views.
        setErrorImage(err);
    }

    /**
     * 设置故障图
     * @param err
     */
    private void setErrorImage(int err){
        // Codes 1, 2, 4, 5 and 6 each have their own picture. Code 10 shows the E0 text and code
        // 50 the E50 text, both with the E0 picture. Any other code, 0 included, leaves the views
        // as they were.
        switch (err){
            case 1:
                mErrorImage.setImageResource(R.drawable.img_tm_err_1);
                mErrorTitleText.setText(E1_TITLE);
                mErrorSolutionText.setText(E1_SOLUTION);
                break;
            case 2:
                mErrorImage.setImageResource(R.drawable.img_tm_err_2);
                mErrorTitleText.setText(E2_TITLE);
                mErrorSolutionText.setText(E2_SOLUTION);
                break;
            case 4:
                mErrorImage.setImageResource(R.drawable.img_tm_err_4);
                mErrorTitleText.setText(E4_TITLE);
                mErrorSolutionText.setText(E4_SOLUTION);
                break;
            case 5:
                mErrorImage.setImageResource(R.drawable.img_tm_err_5);
                mErrorTitleText.setText(E5_TITLE);
                mErrorSolutionText.setText(E5_SOLUTION);
                break;
            case 6:
                mErrorImage.setImageResource(R.drawable.img_tm_err_6);
                mErrorTitleText.setText(E6_TITLE);
                mErrorSolutionText.setText(E6_SOLUTION);
                break;
            case 10:
                mErrorImage.setImageResource(R.drawable.img_tm_err_0);
                mErrorTitleText.setText(E0_TITLE);
                mErrorSolutionText.setText(E0_SOLUTION);
                break;
            case 50:
                mErrorImage.setImageResource(R.drawable.img_tm_err_0);
                mErrorTitleText.setText(E50_TITLE);
                mErrorSolutionText.setText(E50_SOLUTION);
                break;
            default:
                break;
        }
    }

    //eventBus
    public void onEventMainThread(BluetoothEvent event) {
        switch (event.action) {
            case BluetoothEvent.ACTION_BLUETOOTH_DEVICE_ERROR:
                //故障数据
                setErrorImage(event.err);
                break;
            case BluetoothEvent.ACTION_UPDATE_SPORT_INFO:
            // Either event closes the screen, whatever fault it is showing.
            case BluetoothEvent.ACTION_SPORT_AUTO_FINISHED:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 启动方法
     * @param context
     */
    public static void actionStart(Context context, int err) {
        Intent intent = new Intent(context, TreadmillErrorActivity.class);
        // The code is stored under the key that onCreate reads.
        intent.putExtra(PARAM_DEVICE_ERROR_CODE, err);
        context.startActivity(intent);
    }
}
