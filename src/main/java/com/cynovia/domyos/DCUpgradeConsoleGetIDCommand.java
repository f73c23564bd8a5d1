/*
 * Builds a fixed five-byte console-upgrade request wrapped by generateConsoleUpdateCommand, and
 * accepts a 13-byte reply starting with 0x55 only when it echoes the request and carries fixed
 * bytes after it. No data is extracted from the reply.
 */
package com.cynovia.domyos;

import java.nio.ByteBuffer;
import java.util.HashMap;

class DCUpgradeConsoleGetIDCommand extends DCCommand {

    @Override
    protected int getCompatibilityModes() {
        return 1;
    }

    @Override
    protected DCError getParameterError() {
        return null;
    }

    @Override
    protected byte[] getRequestData() {

        // Формируем данные запроса
        final ByteBuffer dataPacket = ByteBuffer.allocate(5);

        // These five bytes must reappear at reply positions 2 to 6 for isExpectedResponse to
        // accept it.
        dataPacket.put((byte)0x01);
        dataPacket.put((byte)0x01);
        dataPacket.put((byte)0x00);
        dataPacket.put((byte)0x00);
        dataPacket.put((byte)0xff);

        // Формируем, конвертируем и возвращаем команду
        return generateConsoleUpdateCommand(dataPacket.array());
    }

    @Override
    protected byte getExpectedResponseFirstValue() {
        return (byte)0x55;
    }

    @Override
    protected int getExpectedResponseLength() {
        return 13;
    }

    @Override
    protected float getRetryTimeout() {
        return 3.0f;
    }

    @Override
    protected int getRetryCount() {
        return 3;
    }

    @Override
    protected HashMap<String, Object> processResponse(byte[] response) {
        // A matching reply carries nothing to extract, so the result is null rather than a map.
        return null;
    }

    /**
     * Indexes 2 to 10 are read directly, so a reply shorter than 11 bytes throws
     * ArrayIndexOutOfBoundsException. Bytes 7 to 10 must be 0x08, 0x10, 0x00 and 0x00, and
     * verifyConsoleUpdateCommand must also pass.
     */
    @Override
    protected boolean isExpectedResponse(byte[] response) {

        // Если данные ответа соответсвуют необходимым значениям то возвращаем true, в противном случае false
        if ( response[2] == 0x01 && response[3] == 0x01 && response[4] == 0x00 && response[5] == 0x00 && response[6] == (byte)0xff && response[7] == (byte)0x08 && response[8] == (byte)0x10 && response[9] == 0x00 && response[10] == 0x00 && verifyConsoleUpdateCommand(response) )
        {
            return true;
        }
        else
            return false;
    }

}
