/*
 * First step of registration: collects an email, a password and its confirmation, checks them
 * locally, then asks the user-info business layer to pre-register just the email while a progress
 * dialog is shown. The result comes back as a UserInfoEvent. On failure the dialog is dismissed
 * and the message shown; on success the typed email and password are packed into a UserInfo and
 * passed to RegisterActivity, and ACTION_REGISTER_SUCCESS closes this screen.
 */
package com.evrera.e_health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.biz.IUserInfoBiz;
import com.evrera.e_health.biz.UserInfoBizImpl;
import com.evrera.e_health.entity.UserInfo;
import com.evrera.e_health.event.UserInfoEvent;
import com.evrera.e_health.util.StringUtils;
import com.evrera.e_health.view.ProgressDialogUtil;

public class PreRegisterActivity extends BaseActivity {
    private EditText mEmailTextView;
    private EditText mPasswordTextView;
    private EditText mConfirmPasswordTextView;
    private Button mContinueButton;
    private IUserInfoBiz userInfoBiz;

    public PreRegisterActivity() {
        // Taken from a shared instance in the constructor, so it is available before onCreate and
        // any click.
        userInfoBiz = UserInfoBizImpl.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_register);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.registration));
    }

    @Override
    protected void initEvent() {
        mContinueButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mContinueButton) {
            continueButtonClicked();
        }
    }

    private void continueButtonClicked() {
        String email = mEmailTextView.getText().toString();
        String password = mPasswordTextView.getText().toString();
        String confirmPassword = mConfirmPasswordTextView.getText().toString();

        email = email.replaceAll(" ", "");
        // Checks run in order and the first failure shows its message and returns, so the
        // emptiness branch is reached only by an email that already passed isEmail.
        if (!StringUtils.isEmail(email)) {
            showToastMessage(getString(R.string.email_incorrect));
            return;
        } else if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            showToastMessage(getString(R.string.email_and_password_not_empty));
            return;
        } else if (!password.equals(confirmPassword)) {
            showToastMessage(getString(R.string.password_different));
            return;
        } else if (password.trim().length() < 6) {
            showToastMessage(getString(R.string.password_is_too_short));
            return;
        }
        // The dialog stays up until a pre-register failure or success event dismisses it.
        ProgressDialogUtil.showProgressDialog(mContext);
        userInfoBiz.preRegister(email);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(UserInfoEvent e) {
        switch (e.action) {
            case UserInfoEvent.ACTION_REGISTER_SUCCESS:
                // A completed registration closes this screen as well.
                finish();
                break;
            case UserInfoEvent.ACTION_PRE_REGISTER_FAILED:
                ProgressDialogUtil.dismissProgressDialog();
                showToastMessage(e.message);
                break;
            case UserInfoEvent.ACTION_PRE_REGISTER_SUCCESS:
                showToastMessage(e.message);

                // The email as pre-registered, without spaces; the password is passed untrimmed.
                UserInfo userInfo = new UserInfo();
                userInfo.setEmail(mEmailTextView.getText().toString().replaceAll(" ", ""));
                userInfo.setPassword(mPasswordTextView.getText().toString());
                ProgressDialogUtil.dismissProgressDialog();
                RegisterActivity.actionStart(mContext, userInfo);
                break;
        }
    }

    private void initialize() {
        mEmailTextView = (EditText) findViewById(R.id.mEmailTextView);
        mPasswordTextView = (EditText) findViewById(R.id.mPasswordTextView);
        mConfirmPasswordTextView = (EditText) findViewById(R.id.mConfirmPasswordTextView);
        mContinueButton = (Button) findViewById(R.id.mContinueButton);
    }

    /**
     * Starts this screen from any context without extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, PreRegisterActivity.class);
        context.startActivity(intent);
    }
}
