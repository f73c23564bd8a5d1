package com.cynovia.domyos;

import java.util.HashMap;

/**
 * Reads the usage hours. Request [0xF0, 0xA5, checksum]; reply [0xF0, 0xB5, console hours
 * (2 bytes, high first), MCB hours (2 bytes, high first), checksum]. This class reads the console
 * value; DCTreadmillGetUsageHourCommand reads both.
 */
class DCGetUsageHourCommand extends DCCommand {

    @Override
    protected byte[] getRequestData() {
        return generateRequest((byte) 0xA5);
    }

    @Override
    protected boolean isExpectedResponse(byte[] response) {
        return isValidResponse(response, (byte) 0xB5);
    }

    @Override
    protected int getExpectedResponseLength() {
        return 7;
    }

    @Override
    protected HashMap<String, Object> processResponse(byte[] response) {
        final HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("consoleUsageHour", (response[2] & 0xff) * 256 + (response[3] & 0xff));
        return resultMap;
    }

    @Override
    protected int getCompatibilityModes() {
        return 3;
    }
}
