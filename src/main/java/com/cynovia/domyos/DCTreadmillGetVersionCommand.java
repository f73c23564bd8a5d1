/*
 * Decodes a treadmill version reply into console and mcb firmware versions as floats, each built
 * from two bytes read after the first two bytes, ignoring the last byte.
 */
package com.cynovia.domyos;

import java.nio.ByteBuffer;
import java.util.HashMap;

class DCTreadmillGetVersionCommand extends DCGetVersionCommand {

    @Override
    protected HashMap<String, Object> processResponse(byte[] response) {
        // Выделяем блок данных и оборачиваем в ByteBuffer
        final ByteBuffer byteBuffer = ByteBuffer.wrap(response, 2, response.length - 2 - 1);

        // Извлекаем данные из ByteBuffer
        final float consoleFirmwareVersion = (float)(byteBuffer.get() & 0xff) + (float)(byteBuffer.get() & 0xff) / 10;
        // The first byte is the whole part and the second byte is added as tenths; for example,
        // bytes 2 and 5 give 2.5f.
        final float mcbFirmwareVersion = (float)(byteBuffer.get() & 0xff) + (float)(byteBuffer.get() & 0xff) / 10;

        // Формируем карту ответа
        final HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("consoleFirmwareVersion", consoleFirmwareVersion);
        resultMap.put("mcbFirmwareVersion", mcbFirmwareVersion);

        return resultMap;
    }
}
