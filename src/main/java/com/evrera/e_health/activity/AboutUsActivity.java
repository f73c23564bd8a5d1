/*
 * Shows a static about screen: onCreate only inflates the layout, and initView sets the window
 * title from the about_us string, while findView, initEvent and onClick are left empty.
 */
package com.evrera.e_health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.about_us));
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Opens this screen from any context with a plain explicit intent and no extra flags.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

}
