/*
 * Decodes a treadmill cumulative-distance reply into a map of two unsigned big-endian counts, one
 * for the console and one for the mcb, skipping the reply's first two bytes and last byte.
 */
package com.cynovia.domyos;

import java.nio.ByteBuffer;
import java.util.HashMap;

class DCTreadmillGetCumulativeKMCommand extends DCGetCumulativeKMCommand {

    /**
     * The reply needs at least 8 bytes (2 skipped, 5 read, 1 trailing), or get() throws
     * BufferUnderflowException.
     */
    @Override
    protected HashMap<String, Object> processResponse(byte[] response) {
        // Выделяем блок данных и оборачиваем в ByteBuffer
        final ByteBuffer byteBuffer = ByteBuffer.wrap(response, 2, response.length - 2 - 1);

        // Извлекаем данные из ByteBuffer
        final int consoleCumulativeKM = (byteBuffer.get() & 0xff) * 256 + (byteBuffer.get() & 0xff);
        // Three bytes form a 24-bit value; for example, 0x01 0x02 0x03 gives 66051.
        final int mcbCumulativeKM = ((byteBuffer.get() & 0xff) << 16) | ((byteBuffer.get() & 0xff) << 8) | (byteBuffer.get() & 0xff);

        // Формируем карту ответа
        final HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("consoleCumulativeKM", consoleCumulativeKM);
        resultMap.put("mcbCumulativeKM", mcbCumulativeKM);

        return resultMap;
    }
}
