package com.cynovia.domyos;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

class DCGetVersionCommand extends DCCommand {

    @Override
    protected byte[] getRequestData() {

        // The checksum is computed over the whole backing array, whose last slot is still zero at
        // that point.
        ByteBuffer rawData;

        // Allocate a byte buffer the size of a DC message
        rawData = ByteBuffer.allocate(3);

        // Method ID: 0xF0
        rawData.put((byte) 0xF0);

        // Message ID: 0xA3
        rawData.put((byte) 0xA3);

        // Checksum
        rawData.put(generateChecksum(rawData.array()));

        // Return the byte buffer's backing array
        return rawData.array();
    }

    @Override
    protected DCError getParameterError() {
        // No parameters that can be out of range
        return null;
    }

    /**
     *  Validate the response message
     *
     * @param   byteBuffer   The received message
     *
     * @return  A boolean value to specify command data validity
     */
    @Override
    protected boolean isExpectedResponse(byte[] byteBuffer) {

        byte receivedMessageType;
        // Both checksums hold sign-extended bytes, so values above 0x7F still compare equal.
        int computedChecksum;
        int receivedChecksum;

        receivedMessageType = byteBuffer[1];
        // 0xB3 is the reply type for the 0xA3 request.
        if ((byte) 0xB3 != receivedMessageType) {
            return false;
        }

        // Compute checksum for received message
        computedChecksum = generateChecksum(Arrays.copyOf(byteBuffer, byteBuffer.length - 1));

        // Extract checksum from received message
        receivedChecksum = byteBuffer[byteBuffer.length - 1];

        // Check computed checksum with received checksum
        if (computedChecksum != receivedChecksum) {
            return false;
        }
        return true;
    }

    @Override
    protected byte getExpectedResponseFirstValue() {
        return (byte)0xF0;
    }

    @Override
    protected int getExpectedResponseLength() {
        return 7;
    }

    /**
     * Process received data bytes; Extract command's return value(s)
     *
     * @param   rawData   The received message
     *
     * @return  The list of command return values
     */
    @Override
    protected HashMap<String, Object> processResponse(byte[] rawData) {
        float version;
        ByteBuffer obtainedByteBuffer;
        HashMap<String, Object> returnHashMap;
        byte majorByte;
        byte minorByte;

        // Skips the method and message ID bytes and drops the trailing checksum; only the first
        // two payload bytes are read.
        obtainedByteBuffer = ByteBuffer.wrap(rawData, 2, rawData.length - 3);
        majorByte = obtainedByteBuffer.get();
        minorByte = obtainedByteBuffer.get();
        // Masking reads both bytes as unsigned. Minor counts tenths, so major 2 and minor 5 give
        // 2.5, and a minor of 10 or more spills into the units.
        version = (float)(majorByte & 0xff) + (((float)(minorByte & 0xff) / 10));
        returnHashMap = new HashMap<String, Object>();
        returnHashMap.put("consoleFirmwareVersion", version);

        return returnHashMap;
    }

    @Override
    protected int getCompatibilityModes() {
        return 3;
    }
}
