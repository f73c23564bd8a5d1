package com.evrera.e_health.util;

import android.graphics.Color;

import cn.qqtheme.framework.widget.WheelView;

/**
 * Styles for the cn.qqtheme wheels.
 */
public class WheelStyleUtil {

    /**
     * The sport setting wheels: large digits, the selected one blue. Returns the wheel it was
     * given.
     */
    public static WheelView createSportSettingStyle(WheelView wheelView) {
        wheelView.setTextSize(30);
        wheelView.setTextColor(Color.GRAY, Color.parseColor("#1E88E5"));
        return wheelView;
    }
}
