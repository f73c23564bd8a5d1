/*
 * Row of share buttons that sends a prepared image to one of four social platforms through the
 * Umeng share SDK. The host first hands over a bitmap with setShareImage and a callback with
 * setUMShareListener. A button click then picks the platform from the button id and starts the
 * share on the hosting activity. A click starts no share until a listener has been set.
 */
package com.evrera.e_health.shareView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.evrera.e_health.R;

/**
 * 分享View
 *
 */

public class ShareView extends LinearLayout implements View.OnClickListener {

    /**
     * Stays null until a non-null bitmap arrives; a later null bitmap keeps the previous image.
     */
    private UMImage umImage;
    private Context context;
    /**
     * Holds the platform chosen by the most recent click; each click overwrites it before sharing.
     */
    private SHARE_MEDIA share_media;
    private UMShareListener shareListener;

    public ShareView(Context context) {
        super(context);
        initView(context);
    }

    public ShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_share, this, true);
        findViewById(R.id.btn_share_wechat).setOnClickListener(this);
        findViewById(R.id.btn_share_facebook).setOnClickListener(this);
        findViewById(R.id.btn_share_QQ).setOnClickListener(this);
        findViewById(R.id.btn_share_twitter).setOnClickListener(this);
    }

    public void setUMShareListener(UMShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setShareImage(Bitmap bitmap) {
        if (bitmap != null) {
            umImage = new UMImage(context, bitmap);
        }
    }

    @Override
    public void onClick(View view) {
        // The QQ button shares to QZone and the WeChat button to WeChat Moments, not to a chat.
        switch (view.getId()) {
            case R.id.btn_share_QQ:
                share_media = SHARE_MEDIA.QZONE;
                break;
            case R.id.btn_share_facebook:
                share_media = SHARE_MEDIA.FACEBOOK;
                break;
            case R.id.btn_share_twitter:
                share_media = SHARE_MEDIA.TWITTER;
                break;
            case R.id.btn_share_wechat:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
        }
        if (shareListener != null) {
            // The cast requires this view's context to be an Activity. A view inflated with any
            // other context would throw ClassCastException here on click.
            new ShareAction((Activity) context).withMedia(umImage).setPlatform(share_media).setCallback(shareListener).share();
        }
    }
}
