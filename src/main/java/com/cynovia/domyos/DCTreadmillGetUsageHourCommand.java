/*
 * Decodes a treadmill usage-hour reply into console and mcb counts, each an unsigned big-endian
 * 16-bit value read after the first two bytes, ignoring the last byte.
 */
package com.cynovia.domyos;

import java.nio.ByteBuffer;
import java.util.HashMap;

class DCTreadmillGetUsageHourCommand extends DCGetUsageHourCommand {

    /**
     * The reply needs at least 7 bytes (2 skipped, 4 read, 1 trailing), or get() throws
     * BufferUnderflowException.
     */
    @Override
    protected HashMap<String, Object> processResponse(byte[] response) {
        // Выделяем блок данных и оборачиваем в ByteBuffer
        final ByteBuffer byteBuffer = ByteBuffer.wrap(response, 2, response.length - 2 - 1);

        // Извлекаем данные из ByteBuffer
        final int consoleUsageHour = (byteBuffer.get() & 0xff) * 256 + (byteBuffer.get() & 0xff);
        // For example, bytes 0x01 0x2C give 1 * 256 + 44 = 300.
        final int mcbUsageHour = (byteBuffer.get() & 0xff) * 256 + (byteBuffer.get() & 0xff);

        // Формируем карту ответа
        final HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("consoleUsageHour", consoleUsageHour);
        resultMap.put("mcbUsageHour", mcbUsageHour);

        return resultMap;
    }
}
