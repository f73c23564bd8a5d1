package com.cynovia.domyos;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

class DCSetBeepCommand extends DCCommand {

    /**
     * Sent as the single parameter byte between the message ID and the checksum.
     */
    byte mBeepOn = (byte)-1;

    @Override
    protected byte[] getRequestData() {

        // The checksum covers all four bytes, with the last one still zero when it is computed.
        ByteBuffer rawData;

        // Allocate a byte buffer the size of a DC message
        rawData = ByteBuffer.allocate(4);

        // Method ID: 0xF0
        rawData.put((byte) 0xF0);

        // Message ID: 0xAF
        rawData.put((byte) 0xAF);

        rawData.put(mBeepOn);

        // Checksum
        rawData.put(generateChecksum(rawData.array()));

        // Return the byte buffer's backing array
        return rawData.array();
    }

    @Override
    protected DCError getParameterError() {

        if ((mBeepOn >= 0 && mBeepOn <= 1) ||
            (mBeepOn == (byte) 0xFF)) {
            return null;
        }
        else {
            // %d prints the signed byte, so 0x80 shows as -128.
            return new DCError(102,
                               String.format("beepOn out of range " +
                                             "(%d not between 0 and 1)",
                                             mBeepOn));
        }
    }

    /**
     * Validate the response message
     *
     * @param byteBuffer The received message
     * @return A boolean value to specify command data validity
     */
    @Override
    protected boolean isExpectedResponse(byte[] byteBuffer) {

        byte receivedMessageType;
        // Both checksums hold sign-extended bytes, so values above 0x7F still compare equal.
        int  computedChecksum;
        int  receivedChecksum;

        receivedMessageType = byteBuffer[1];
        // 0xBF is the reply type for the 0xAF request.
        if ((byte) 0xBF != receivedMessageType) {
            return false;
        }

        // Compute checksum for received message
        computedChecksum = generateChecksum(
                Arrays.copyOf(byteBuffer, byteBuffer.length - 1)
        );

        // Extract checksum from received message
        receivedChecksum = byteBuffer[byteBuffer.length - 1];

        // Check computed checksum with received checksum
        if (computedChecksum != receivedChecksum) {
            return false;
        }
        return true;
    }

    @Override
    protected int getCompatibilityModes() {
        return 3;
    }

    @Override
    protected byte getExpectedResponseFirstValue() {
        return (byte)0xF0;
    }

    @Override
    protected int getExpectedResponseLength() {
        // Only byte 1 and the final checksum byte of this reply are checked; no value is extracted
        // from it.
        return 4;
    }

    /**
     * Process received data bytes; Extract command's return value(s)
     *
     * @param byteBuffer The received message
     * @return The list of command return values
     */
    @Override
    protected HashMap<String, Object> processResponse(byte[] byteBuffer) {

        // This command has no response value
        return null;
    }
}
