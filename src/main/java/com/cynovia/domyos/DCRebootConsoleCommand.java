package com.cynovia.domyos;

import java.util.HashMap;

/**
 * Restarts the console, in setting mode only (DCRebootConsoleExCommand in both modes).
 * Request [0xF0, 0xC6, checksum]; the console answers [0xF0, 0xD6, result, checksum] before it
 * restarts.
 */
class DCRebootConsoleCommand extends DCCommand {

    @Override
    protected byte[] getRequestData() {
        return generateRequest((byte) 0xC6);
    }

    @Override
    protected boolean isExpectedResponse(byte[] response) {
        return isValidResponse(response, (byte) 0xD6);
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
