package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu panorama SDK (a street-view renderer that can't be had here): a plain
 * view that keeps the position it is given and draws no panorama.
 */
public class PanoramaView extends FrameLayout {
    private double mLongitude;
    private double mLatitude;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanorama(double longitude, double latitude) {
        mLongitude = longitude;
        mLatitude = latitude;
    }
}
