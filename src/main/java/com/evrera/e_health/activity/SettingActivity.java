/*
 * Settings screen with about, feedback, language and logout rows, plus the installed version
 * label. Logout is confirmed in a dialog that calls the user biz's logout and shows a progress
 * dialog, and the outcome arrives as a UserInfoEvent. Either outcome dismisses the progress dialog
 * and closes this screen; a failed server logout is still treated locally as a success.
 */
package com.evrera.e_health.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.biz.IUserInfoBiz;
import com.evrera.e_health.biz.UserInfoBizImpl;
import com.evrera.e_health.event.UserInfoEvent;
import com.evrera.e_health.view.ProgressDialogUtil;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {
    private LinearLayout mAboutUsLayout, mFeedbackLayout,mLanguageLayout, mExitLoginLayout;
    private TextView mVersionNameText;
    private IUserInfoBiz userInfoBiz = UserInfoBizImpl.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void findView() {
        initialize();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.settings));
        // getVersion never throws; if the package lookup fails the label is left blank.
        mVersionNameText.setText(getVersion());
    }

    @Override
    protected void initEvent() {
        mAboutUsLayout.setOnClickListener(this);
        mFeedbackLayout.setOnClickListener(this);
        mExitLoginLayout.setOnClickListener(this);
        mLanguageLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mAboutUsLayout:
                AboutUsActivity.actionStart(mContext);
                break;
            case R.id.mFeedbackLayout:
                sendFeedback();
                break;
            case R.id.mExitLoginLayout:
                showExitLoginDialog();
                break;
            case R.id.mLanguageLayout:
                LanguageChangeActivity.actionStart(mContext);
                break;
        }
    }

    private void sendFeedback() {
        try{
            // ACTION_SENDTO with a mailto URI limits the choice to email apps; if none is
            // installed, startActivity throws, the catch swallows it, and the tap does nothing.
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse("mailto:support@feedback.example"));
            // Subject and body start empty for the user to fill in.
            data.putExtra(Intent.EXTRA_SUBJECT, "");
            data.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(data);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showExitLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.confirm))
                .setMessage(getString(R.string.whether_exit_login))
                .setPositiveButton(getString(R.string.exit_out), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The result of logout is handled in onEventMainThread, which dismisses
                        // the progress dialog shown here.
                        userInfoBiz.logout();
                        ProgressDialogUtil.showProgressDialog(mContext);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    public void onEventMainThread(UserInfoEvent event) {
        switch (event.action) {
            // A failed logout is re-posted as LOGOUT_SUCCESS so that other screens such as
            // SelectDeviceActivity move to login, and local user data is cleared anyway, so the
            // user ends up logged out either way.
            case UserInfoEvent.ACTION_LOGOUT_FAILED:
                ProgressDialogUtil.dismissProgressDialog();
                EventBus.getDefault().post(new UserInfoEvent(UserInfoEvent.ACTION_LOGOUT_SUCCESS, "logout local"));
                userInfoBiz.clearLocalUserInfo();
                finish();
                break;
            case UserInfoEvent.ACTION_LOGOUT_SUCCESS:
                ProgressDialogUtil.dismissProgressDialog();
                finish();
                break;
        }
    }


    private void initialize() {
        mAboutUsLayout = (LinearLayout) findViewById(R.id.mAboutUsLayout);
        mFeedbackLayout = (LinearLayout) findViewById(R.id.mFeedbackLayout);
        mExitLoginLayout = (LinearLayout) findViewById(R.id.mExitLoginLayout);
        mLanguageLayout = (LinearLayout) findViewById(R.id.mLanguageLayout);
        mVersionNameText = (TextView) findViewById(R.id.mVersionNameText);
    }

    public static void actionStart(Context context) {
        // No flags are set, so each call pushes a new instance onto the stack.
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /*获取当前本地apk的版本*/
    public String getVersion() {
        // Reads the versionName of this app's own package with flags 0 and puts a label in front
        // of it; any exception yields an empty string.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = "版本名称： " + info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
