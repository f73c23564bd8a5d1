package com.cynovia.api.utility;

/**
 * Byte conversions for logging console traffic.
 */
public class ADConverter {

    /**
     * Upper-case hex, two digits per byte, no separators: {0xF0, 0xC5} gives "F0C5".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
