package com.cynovia.domyos;

import java.util.HashMap;

/**
 * Reads the cumulative distance. Request [0xF0, 0xA4, checksum]; reply [0xF0, 0xB4, console km
 * (2 bytes, high first), MCB km (3 bytes, high first), checksum]. This class reads the console
 * value; DCTreadmillGetCumulativeKMCommand reads both.
 */
class DCGetCumulativeKMCommand extends DCCommand {

    @Override
    protected byte[] getRequestData() {
        return generateRequest((byte) 0xA4);
    }

    @Override
    protected boolean isExpectedResponse(byte[] response) {
        return isValidResponse(response, (byte) 0xB4);
    }

    @Override
    protected int getExpectedResponseLength() {
        return 8;
    }

    @Override
    protected HashMap<String, Object> processResponse(byte[] response) {
        final HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("consoleCumulativeKM", (response[2] & 0xff) * 256 + (response[3] & 0xff));
        return resultMap;
    }

    @Override
    protected int getCompatibilityModes() {
        return 3;
    }
}
