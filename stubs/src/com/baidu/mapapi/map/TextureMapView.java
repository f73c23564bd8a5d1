package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): a plain view that draws
 * no map. It holds a BaiduMap and hands each tap on it to that map as an offset in pixels from the
 * view's centre.
 */
public class TextureMapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap();

    private final GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mMap.onTap(e.getX() - getWidth() / 2f, e.getY() - getHeight() / 2f);
            return true;
        }
    });

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * The stand-in draws no controls and no logo, so these three do nothing.
     */
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void setLogoPosition(LogoPosition position) {
    }

    /**
     * The stand-in holds no renderer to pause, resume or release, so these do nothing.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}
