/*
 * Stand-in for com.umeng.socialize.UMShareAPI of the Umeng share SDK (a social network service
 * that cannot be reached here). No platform app is ever started, so there is no activity result
 * to take and nothing to release.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
