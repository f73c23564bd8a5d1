package com.evrera.e_health.util;

import android.graphics.Color;

import com.wx.wheelview.widget.WheelView;

/**
 * Styles for the com.wx wheels.
 */
public class WheelStyleCreater {

    /**
     * Dark text on a white dialog, as in the location picker.
     */
    public static WheelView.WheelViewStyle createCommonStyle() {
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.WHITE;
        style.textColor = Color.GRAY;
        style.selectedTextColor = Color.BLACK;
        style.textSize = 14;
        style.selectedTextSize = 16;
        return style;
    }

    /**
     * The sport setting wheels: large digits, the selected one blue, on the screen's own
     * background.
     */
    public static WheelView.WheelViewStyle createSportSettingWheelStyle() {
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;
        style.textColor = Color.GRAY;
        style.selectedTextColor = Color.parseColor("#1E88E5");
        style.textSize = 24;
        style.selectedTextSize = 30;
        return style;
    }
}
