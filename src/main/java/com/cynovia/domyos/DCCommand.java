package com.cynovia.domyos;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Base of every console command; DCEquipment runs them.
 *
 * Normal frames: request [0xF0, message ID, parameters..., checksum], reply
 * [0xF0, message ID + 0x10, values..., checksum], the checksum being the sum of the bytes before
 * it & 0xFF. Message IDs: A3 version, A4 cumulative km, A5 usage hours, A6 treadmill data,
 * A7 set info value, AF beep, C5 enter bootloader, C6 reboot console.
 *
 * Console-update frames: [0x55, data length, data..., checksum high, checksum low], the checksum
 * being the sum of the bytes before it & 0xFFFF. A request's data is a 5-byte packet; a reply's
 * data starts with the echo of that packet.
 *
 * DCEquipment writes getRequestData(), gathers the notified bytes from one starting with
 * getExpectedResponseFirstValue() up to getExpectedResponseLength() bytes (0: until
 * isExpectedResponse accepts them), and hands an accepted reply to processResponse. Without one
 * within getRetryTimeout() seconds it writes the request again, getRetryCount() writes in all.
 */
abstract class DCCommand {

    /**
     * The accepted reply, set by DCEquipment before the completion block runs.
     */
    byte[] mResponse;

    protected abstract byte[] getRequestData();

    /**
     * @return null when every parameter is in range.
     */
    protected DCError getParameterError() {
        return null;
    }

    protected abstract boolean isExpectedResponse(byte[] response);

    protected byte getExpectedResponseFirstValue() {
        return (byte) 0xF0;
    }

    protected abstract int getExpectedResponseLength();

    /**
     * @return the reply's values by name, or null when it carries none.
     */
    protected abstract HashMap<String, Object> processResponse(byte[] response);

    /**
     * @return the equipment modes the command runs in: bit 1 setting mode, bit 2 workout mode.
     */
    protected abstract int getCompatibilityModes();

    /**
     * Seconds to wait for the reply before writing again.
     */
    protected float getRetryTimeout() {
        return 1.0f;
    }

    /**
     * Writes in all, the first one included.
     */
    protected int getRetryCount() {
        return 3;
    }

    /**
     * A normal request without parameters: [0xF0, messageId, checksum].
     */
    byte[] generateRequest(byte messageId) {
        final byte[] request = {(byte) 0xF0, messageId, 0};
        request[2] = generateChecksum(request);
        return request;
    }

    /**
     * Sum of all the bytes & 0xFF.
     */
    byte generateChecksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        return (byte) sum;
    }

    /**
     * True for a normal reply of the given message type whose last byte is its checksum.
     */
    boolean isValidResponse(byte[] response, byte messageType) {
        return response[1] == messageType
                && generateChecksum(Arrays.copyOf(response, response.length - 1)) == response[response.length - 1];
    }

    /**
     * Wraps a bootloader packet in a console-update frame.
     */
    byte[] generateConsoleUpdateCommand(byte[] packet) {
        final byte[] frame = new byte[packet.length + 4];
        frame[0] = 0x55;
        frame[1] = (byte) packet.length;
        System.arraycopy(packet, 0, frame, 2, packet.length);
        final int checksum = consoleUpdateChecksum(frame);
        frame[frame.length - 2] = (byte) (checksum >> 8);
        frame[frame.length - 1] = (byte) checksum;
        return frame;
    }

    /**
     * True when the frame's length matches its length byte and its last two bytes are its checksum.
     */
    boolean verifyConsoleUpdateCommand(byte[] response) {
        if (response.length != (response[1] & 0xff) + 4) {
            return false;
        }
        final int checksum = consoleUpdateChecksum(response);
        return response[response.length - 2] == (byte) (checksum >> 8)
                && response[response.length - 1] == (byte) checksum;
    }

    /**
     * The data part of a console-update frame: everything between the length byte and the checksum.
     */
    byte[] getConsoleUpdateCommandData(byte[] response) {
        return Arrays.copyOfRange(response, 2, response.length - 2);
    }

    private int consoleUpdateChecksum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 2; i++) {
            sum += frame[i] & 0xff;
        }
        return sum & 0xffff;
    }
}
