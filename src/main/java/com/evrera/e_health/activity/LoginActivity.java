/*
 * Entry screen that skips straight to device selection when userInfoBiz already reports a
 * logged-in user, and otherwise collects an email and password. The login call returns nothing
 * here. Its outcome arrives later as a UserInfoEvent handled in onEventMainThread, which moves on
 * or shows the failure message. Other buttons open registration, the language screen, or visitor
 * mode. findView must run before initEvent, because initEvent attaches listeners to the views that
 * initialize looks up.
 */
package com.evrera.e_health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.biz.IUserInfoBiz;
import com.evrera.e_health.biz.UserInfoBizImpl;
import com.evrera.e_health.event.UserInfoEvent;
import com.evrera.e_health.view.ProgressDialogUtil;

public class LoginActivity extends BaseActivity {

    private EditText mEmailTextView;
    private EditText mPasswordTextView;
    private Button mLoginButton;
    private Button mVisitorButton;
    private TextView mRegisterButton;
    private ImageView mLanguageView;

    /**
     * Singleton business object that supplies the login state and stores the current user type for
     * this screen.
     */
    IUserInfoBiz userInfoBiz = UserInfoBizImpl.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // An already logged-in user never sees the form: device selection starts and this screen
        // finishes.
        if (userInfoBiz.isLogin()) {
            SelectDeviceActivity.actionStart(mContext);
            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same check runs when an existing instance receives a new intent.
        if (userInfoBiz.isLogin()) {
            SelectDeviceActivity.actionStart(mContext);
            finish();
        }
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent() {
        mLoginButton.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
        mLanguageView.setOnClickListener(this);
        mVisitorButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mLoginButton:
                login();
                break;
            case R.id.mRegisterButton:
                PreRegisterActivity.actionStart(mContext);
                break;
            case R.id.mLanguageView:
                LanguageChangeActivity.actionStart(mContext);
                break;
            case R.id.mVisitorButton:
                // 访客模式
                userInfoBiz.setCurrentUserType(UserInfoBizImpl.USER_TYPE_VISITOR);
                // Visitor mode records the user type and opens device selection without finishing
                // this screen, so back returns to the form.
                SelectDeviceActivity.actionStart(mContext);
                break;
            default:
                break;
        }
    }


    private void login() {
        String email = mEmailTextView.getText().toString().replaceAll(" ", "");
        String password = mPasswordTextView.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showToastMessage(getString(R.string.input_email_password));
        } else {
            // The dialog stays up until a login success or login failed event dismisses it.
            ProgressDialogUtil.showProgressDialog(mContext);
            userInfoBiz.login(email, password);
        }
    }

    public void onEventMainThread(UserInfoEvent bean) {
        switch (bean.action) {
            case UserInfoEvent.ACTION_LOGIN_SUCCESS:
                ProgressDialogUtil.dismissProgressDialog();
                SelectDeviceActivity.actionStart(mContext);
                finish();
                break;
            // Registration success moves on the same way but does not dismiss the progress dialog.
            case UserInfoEvent.ACTION_REGISTER_SUCCESS:
                SelectDeviceActivity.actionStart(mContext);
                finish();
                break;
            case UserInfoEvent.ACTION_LOGIN_FAILED:
                ProgressDialogUtil.dismissProgressDialog();
                showToastMessage(bean.message);
                break;
            default:
                break;
        }
    }


    /**
     * CLEAR_TASK with NEW_TASK drops every activity in the current task and makes login the only
     * activity of a new one; the language screen relies on this to rebuild the app.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Fills the form fields; initEvent and login() dereference them, so this must run first.
     */
    private void initialize() {
        mEmailTextView = (EditText) findViewById(R.id.mEmailTextView);
        mPasswordTextView = (EditText) findViewById(R.id.mPasswordTextView);
        mLoginButton = (Button) findViewById(R.id.mLoginButton);
        mVisitorButton = (Button) findViewById(R.id.mVisitorButton);
        mRegisterButton = (TextView) findViewById(R.id.mRegisterButton);
        mLanguageView = (ImageView) findViewById(R.id.mLanguageView);

    }
}
