package com.cynovia.domyos;

/**
 * The values DCSetInfoValueCommand sends. A value left at its default (0xFF, or 0xFFFF for the
 * two-byte ones) tells the console to keep its own.
 */
class DCSetInfoParameters {

    byte mTorqueResistanceLevel = (byte) 0xFF;

    int mWatt = 0xFFFF;

    /**
     * Tenths of km/h.
     */
    int mCurrentSpeedKmPerHour = 0xFFFF;

    /**
     * 0 for 0%, 1000 plus tenths for a positive incline, tenths of the magnitude for a negative one.
     */
    int mTargetInclinePercentage = 0xFFFF;

    byte mBtLedSwitch = (byte) 0xFF;

    byte mHeartRateLedColor = (byte) 0xFF;
}
