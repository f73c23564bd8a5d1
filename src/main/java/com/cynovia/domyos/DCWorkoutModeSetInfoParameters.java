package com.cynovia.domyos;

/**
 * Класс содержащий нараметры для установки
 * информации при работе в режиме тренировки
 */
public class DCWorkoutModeSetInfoParameters extends DCSetInfoParameters {

    public DCWorkoutModeSetInfoParameters() {
    }

    public void setBtLedSwitch(boolean btLedSwitch) {
        // Stored as a single byte: 1 for on, 0 for off.
        mBtLedSwitch = (byte)(( btLedSwitch == true ) ? 1 : 0);
    }

    public void setHeartRateLedColor(int heartRateLedColor) {
        // The cast keeps only the low eight bits.
        mHeartRateLedColor = (byte)heartRateLedColor;
    }
}
