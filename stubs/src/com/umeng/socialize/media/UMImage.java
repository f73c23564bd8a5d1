/*
 * Stand-in for com.umeng.socialize.media.UMImage of the Umeng share SDK (a social network service
 * that cannot be reached here): the picture to share, which this stand-in sends nowhere.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }
}
