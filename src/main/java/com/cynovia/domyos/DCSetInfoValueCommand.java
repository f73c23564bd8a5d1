package com.cynovia.domyos;

import java.util.HashMap;

/**
 * Sends the values of mParameters, in setting mode (DCWorkoutModeSetInfoValueCommand in workout
 * mode). Request [0xF0, 0xA7, torque/resistance level, watt (2 bytes), speed (2 bytes), incline
 * (2 bytes), BT LED switch, heart-rate LED colour, checksum], two-byte values high byte first;
 * reply [0xF0, 0xB7, result, checksum].
 */
class DCSetInfoValueCommand extends DCCommand {

    DCSetInfoParameters mParameters;

    @Override
    protected byte[] getRequestData() {
        final byte[] request = {
                (byte) 0xF0, (byte) 0xA7,
                mParameters.mTorqueResistanceLevel,
                (byte) (mParameters.mWatt >> 8), (byte) mParameters.mWatt,
                (byte) (mParameters.mCurrentSpeedKmPerHour >> 8), (byte) mParameters.mCurrentSpeedKmPerHour,
                (byte) (mParameters.mTargetInclinePercentage >> 8), (byte) mParameters.mTargetInclinePercentage,
                mParameters.mBtLedSwitch,
                mParameters.mHeartRateLedColor,
                0};
        request[request.length - 1] = generateChecksum(request);
        return request;
    }

    @Override
    protected boolean isExpectedResponse(byte[] response) {
        return isValidResponse(response, (byte) 0xB7);
    }

    @Override
    protected int getExpectedResponseLength() {
        return 4;
    }

    @Override
    protected HashMap<String, Object> processResponse(byte[] response) {
        // This command has no response value
        return null;
    }

    @Override
    protected int getCompatibilityModes() {
        return 1;
    }
}
