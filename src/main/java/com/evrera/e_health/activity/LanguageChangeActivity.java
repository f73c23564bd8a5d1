/*
 * Lets the user switch the app between Chinese and English. onCreate inflates the layout, then
 * calls findView, initView and initEvent in that order. That order lets the current locale be
 * shown as a checked radio button before any listener exists. Picking the other language stores it
 * through LanguageUtils and restarts the app at the login screen. The top-left button simply
 * closes this screen.
 */
package com.evrera.e_health.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;
import com.evrera.e_health.util.LanguageUtils;

import java.util.Locale;

public class LanguageChangeActivity extends BaseActivity {

    private Button mTopLeftButton;
    private TextView mSingleLineTitleTextView;
    private RadioGroup mLanguageGroup;
    private Configuration config;
    private Locale mLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_change);
        findView();
        initView();
        initEvent();
    }

    @Override
    protected void findView() {
        mTopLeftButton = (Button) findViewById(R.id.mTopLeftButton);
        mSingleLineTitleTextView = (TextView) findViewById(R.id.mSingleLineTitleTextView);
        mLanguageGroup = (RadioGroup) findViewById(R.id.mLanguageGroup);
    }

    @Override
    protected void initView() {
        // The first radio child is checked for any locale whose country ends in CN, and the second
        // for every other country, so the layout's child order must match. For example, country US
        // checks child 1. Because initEvent has not attached the listener yet, this first check
        // does not change the locale or restart anything.
        if (LanguageUtils.getUserLocale(this).getCountry().endsWith("CN")) {
            RadioButton button = (RadioButton) mLanguageGroup.getChildAt(0);
            button.setChecked(true);
        } else {
            RadioButton button = (RadioButton) mLanguageGroup.getChildAt(1);
            button.setChecked(true);
        }
    }

    @Override
    protected void initEvent() {
        mTopLeftButton.setOnClickListener(this);
        mLanguageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Only the two language button ids are handled; any other checked id does nothing.
                switch (checkedId) {
                    case R.id.mEnglishButton:// 设为英文
                        LanguageUtils.updateLocale(getApplicationContext(),LanguageUtils.LOCALE_ENGLISH);
                        restartAct();
                        break;
                    case R.id.mZhButton:// 设置为中文
                        LanguageUtils.updateLocale(getApplicationContext(),LanguageUtils.LOCALE_CHINESE);
                        restartAct();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTopLeftButton:
                finish();
                break;
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LanguageChangeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Finishes this screen and opens LoginActivity, whose CLEAR_TASK and NEW_TASK flags discard
     * every activity built under the old language, so the app starts again from login.
     */
    private void restartAct() {
        finish();
        LoginActivity.actionStart(mContext);
    }
}
