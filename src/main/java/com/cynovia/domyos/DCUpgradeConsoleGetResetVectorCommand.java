package com.cynovia.domyos;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Requests the reset vector during console update. The reply is validated but not parsed, so
 * processResponse returns null.
 */
class DCUpgradeConsoleGetResetVectorCommand extends DCCommand {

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

        dataPacket.put((byte)0x01);
        dataPacket.put((byte)0x02);
        dataPacket.put((byte)0x00);
        dataPacket.put((byte)0x00);
        dataPacket.put((byte)0x00);

        // Формируем, конвертируем и возвращаем команду
        return generateConsoleUpdateCommand(dataPacket.array());
    }

    @Override
    protected byte getExpectedResponseFirstValue() {
        return (byte)0x55;
    }

    @Override
    protected int getExpectedResponseLength() {
        // длина ответа не фиксирована, она проверяется в isExpectedResponse
        return 0;
    }

    @Override
    protected float getRetryTimeout() {
        // Waits longer than the identity request's 3 seconds, still with three attempts.
        return 5.0f;
    }

    @Override
    protected int getRetryCount() {
        return 3;
    }

    @Override
    protected HashMap<String, Object> processResponse(byte[] response) {
        return null;
    }

    /**
     * Requires at least 17 bytes before indexing, the request bytes echoed at offsets 2 to 6, a
     * passing verifyConsoleUpdateCommand, and exactly 13 data bytes.
     */
    @Override
    protected boolean isExpectedResponse(byte[] response) {

        // Если данные ответа соответсвуют необходимым значениям то возвращаем true, в противном случае false
        if ( response.length >= 17 && response[2] == 0x01 && response[3] == 0x02 && response[4] == 0x00 && response[5] == 0x00 && response[6] == 0x00 && verifyConsoleUpdateCommand(response) )
        {
            // проверяем размер данных ответа
            final byte[] data = getConsoleUpdateCommandData(response);
            if (data.length == 13) {
                // если размер совпал то возвращаем true
                return true;
            }
        }

        // Во всех остальных случаях возвращаем false
        return false;
    }

}
