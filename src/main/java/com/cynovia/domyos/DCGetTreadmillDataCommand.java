package com.cynovia.domyos;

import java.util.HashMap;

/**
 * Reads a treadmill's live values, in setting mode (DCWorkoutModeGetTreadmillDataCommand in
 * workout mode). Request [0xF0, 0xA6, checksum]; reply [0xF0, 0xB6, speed (2 bytes, tenths of
 * km/h), incline (2 bytes, coded as in DCTreadmillWorkoutModeSetInfoParameters), heart rate,
 * checksum].
 */
class DCGetTreadmillDataCommand extends DCCommand {

    @Override
    protected byte[] getRequestData() {
        return generateRequest((byte) 0xA6);
    }

    @Override
    protected boolean isExpectedResponse(byte[] response) {
        return isValidResponse(response, (byte) 0xB6);
    }

    @Override
    protected int getExpectedResponseLength() {
        return 8;
    }

    @Override
    protected HashMap<String, Object> processResponse(byte[] response) {
        final int speed = (response[2] & 0xff) * 256 + (response[3] & 0xff);
        final int incline = (response[4] & 0xff) * 256 + (response[5] & 0xff);

        final HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("currentSpeedKmPerHour", speed / 10.0f);
        // 1000 and up: positive tenths above 1000; below: the tenths of a negative incline
        resultMap.put("currentInclinePercentage", incline >= 1000 ? (incline - 1000) / 10.0f : -incline / 10.0f);
        resultMap.put("heartRate", response[6] & 0xff);
        return resultMap;
    }

    @Override
    protected int getCompatibilityModes() {
        return 1;
    }
}
