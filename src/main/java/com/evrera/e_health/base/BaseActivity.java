package com.evrera.e_health.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrera.e_health.R;
import com.evrera.e_health.util.LanguageUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * Base of every screen. setContentView(int) runs findView, initView and initEvent in that order.
 * A layout with a title bar holds the title in mSingleLineTitleTextView (set by setTitle) and a
 * back button mTopLeftButton, which acts as the back key unless the screen sets its own listener.
 * The screen is registered with EventBus while it lives.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected Context mContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // the screen has no onEvent method
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View backButton = findViewById(R.id.mTopLeftButton);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        findView();
        initView();
        initEvent();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = (TextView) findViewById(R.id.mSingleLineTitleTextView);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected abstract void findView();

    protected abstract void initView();

    protected abstract void initEvent();
}
