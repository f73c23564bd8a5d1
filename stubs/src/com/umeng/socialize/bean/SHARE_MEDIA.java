/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng share SDK (a social network
 * service that cannot be reached here): the platforms the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QZONE, FACEBOOK, TWITTER, WEIXIN_CIRCLE
}
