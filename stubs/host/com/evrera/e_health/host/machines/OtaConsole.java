/*
 * Stand-in for a console whose firmware is updated over the air (the console SDK com.cynovia.domyos
 * and the OTA screens). Running its firmware, it offers its own service (0000fff0: the app writes
 * fff2, the console notifies on fff1) and answers there the console-update GetID frame
 * 55 05 01 01 00 00 ff 01 5b with 55 09 01 01 00 00 ff 08 10 00 00 and its checksum; the
 * enter-bootloader frame f0 c5 00 b5 sends it into its bootloader without an answer, and the
 * connections made from then on find the OTA service (00060000-f8ce-11e4-abf4-0002a5d5c51b) instead.
 * The bootloader takes packets on the OTA characteristic (00060001-...) and answers each on it, as
 * fragment/otaUpdate/OTAFirmwareUpgradeFragment describes: [01, command, length (2, low byte first),
 * data, checksum (2, low first; two's complement of the sum of the bytes before it), 17], the
 * answer carrying a status where the request has its command:
 *   38 enter -> silicon ID, revision and bootloader version; 32 flash size of array 0 -> first and
 *   last row (0x0010, 0x00ff); 39 program row -> kept; 3a verify row -> the row's .cyacd checksum
 *   from what was kept; 31 verify application -> 1 when rows were programmed, else 0;
 *   3b exit -> no answer: the console runs the new firmware (isUpdated) and drops its connections.
 * Statuses: 08 bad packet checksum, 09 array, 0a row, 05 command; with an error set (setError),
 * that code instead of every answer.
 */
package com.evrera.e_health.host.machines;

import android.bluetooth.BluetoothGattService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class OtaConsole extends Machine {
    static final UUID CUSTOM_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID CUSTOM_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID CUSTOM_WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID OTA_SERVICE = UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b");
    static final UUID OTA_CHARACTERISTIC = UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b");

    private static final byte[] ENTER_BOOTLOADER = {(byte) 0xf0, (byte) 0xc5, 0x00, (byte) 0xb5};
    private static final byte[] GET_ID = {0x55, 0x05, 0x01, 0x01, 0x00, 0x00, (byte) 0xff, 0x01, 0x5b};
    private static final byte[] ID = {0x01, 0x01, 0x00, 0x00, (byte) 0xff, 0x08, 0x10, 0x00, 0x00};
    private static final int FIRST_ROW = 0x0010;
    private static final int LAST_ROW = 0x00ff;
    private static final int ERR_COMMAND = 0x05;
    private static final int ERR_CHECKSUM = 0x08;
    private static final int ERR_ARRAY = 0x09;
    private static final int ERR_ROW = 0x0a;

    private boolean mBootloader;
    private boolean mUpdated;
    private final Map<Integer, byte[]> mFlash = new TreeMap<>();

    public OtaConsole(String name, String address) {
        super(name, address);
    }

    public boolean isInBootloader() {
        return mBootloader;
    }

    /**
     * Whether the console left its bootloader running firmware programmed there.
     */
    public boolean isUpdated() {
        return mUpdated;
    }

    /**
     * The rows programmed in the bootloader, by row number.
     */
    public Map<Integer, byte[]> getFlash() {
        return mFlash;
    }

    /**
     * Writes dir/sample.cyacd: a header line, then rows 0x0010 to 0x0013 of array 0, 32 bytes each.
     */
    public static File writeSampleFirmware(File dir) throws IOException {
        File file = new File(dir, "sample.cyacd");
        try (Writer writer = new FileWriter(file)) {
            writer.write("04C811931100\n");
            for (int row = FIRST_ROW; row < FIRST_ROW + 4; row++) {
                byte[] data = new byte[32];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) (row * 7 + i);
                }
                byte[] line = Arrays.copyOf(new byte[]{0, (byte) (row >> 8), (byte) row, 0, (byte) data.length}, data.length + 6);
                System.arraycopy(data, 0, line, 5, data.length);
                line[line.length - 1] = (byte) rowChecksum(0, row, data);
                StringBuilder text = new StringBuilder(":");
                for (byte b : line) {
                    text.append(String.format("%02X", b & 0xff));
                }
                writer.write(text + "\n");
            }
        }
        return file;
    }

    @Override
    List<BluetoothGattService> createServices() {
        return Collections.singletonList(mBootloader ? service(OTA_SERVICE, OTA_CHARACTERISTIC, OTA_CHARACTERISTIC)
                : service(CUSTOM_SERVICE, CUSTOM_WRITE, CUSTOM_NOTIFY));
    }

    @Override
    void onWrite(Link link, UUID uuid, byte[] value) {
        if (CUSTOM_WRITE.equals(uuid)) {
            if (Arrays.equals(value, ENTER_BOOTLOADER)) {
                mBootloader = true;
                mFlash.clear();
            } else if (Arrays.equals(value, GET_ID)) {
                byte[] frame = Arrays.copyOf(new byte[]{0x55, (byte) ID.length}, ID.length + 4);
                System.arraycopy(ID, 0, frame, 2, ID.length);
                int sum = 0;
                for (int i = 0; i < frame.length - 2; i++) {
                    sum += frame[i] & 0xff;
                }
                frame[frame.length - 2] = (byte) (sum >> 8);
                frame[frame.length - 1] = (byte) sum;
                link.notify(CUSTOM_NOTIFY, frame);
            }
        } else if (OTA_CHARACTERISTIC.equals(uuid) && mBootloader) {
            bootloader(link, value);
        }
    }

    private void bootloader(Link link, byte[] packet) {
        int length = (packet[2] & 0xff) | (packet[3] & 0xff) << 8;
        int checksum = (packet[length + 4] & 0xff) | (packet[length + 5] & 0xff) << 8;
        if (checksum != packetChecksum(packet, length + 4)) {
            answer(link, ERR_CHECKSUM);
            return;
        }
        if (mError != 0) {
            answer(link, mError);
            return;
        }
        byte[] data = Arrays.copyOfRange(packet, 4, 4 + length);
        int row = length >= 3 ? (data[1] & 0xff) | (data[2] & 0xff) << 8 : 0;
        switch (packet[1]) {
            case 0x38:
                answer(link, 0, 0x93, 0x11, 0xc8, 0x04, 0x11, 0x01, 0x1e, 0x01);
                break;
            case 0x32:
                if (data[0] != 0) {
                    answer(link, ERR_ARRAY);
                } else {
                    answer(link, 0, FIRST_ROW, FIRST_ROW >> 8, LAST_ROW, LAST_ROW >> 8);
                }
                break;
            case 0x39:
                if (data[0] != 0) {
                    answer(link, ERR_ARRAY);
                } else if (row < FIRST_ROW || row > LAST_ROW) {
                    answer(link, ERR_ROW);
                } else {
                    mFlash.put(row, Arrays.copyOfRange(data, 3, data.length));
                    answer(link, 0);
                }
                break;
            case 0x3a:
                if (data[0] != 0 || !mFlash.containsKey(row)) {
                    answer(link, ERR_ROW);
                } else {
                    answer(link, 0, rowChecksum(0, row, mFlash.get(row)));
                }
                break;
            case 0x31:
                answer(link, 0, mFlash.isEmpty() ? 0 : 1);
                break;
            case 0x3b:
                mBootloader = false;
                mUpdated = !mFlash.isEmpty();
                disconnect();
                break;
            default:
                answer(link, ERR_COMMAND);
                break;
        }
    }

    private static void answer(Link link, int status, int... data) {
        byte[] packet = new byte[data.length + 7];
        packet[0] = 0x01;
        packet[1] = (byte) status;
        packet[2] = (byte) data.length;
        packet[3] = (byte) (data.length >> 8);
        for (int i = 0; i < data.length; i++) {
            packet[i + 4] = (byte) data[i];
        }
        int checksum = packetChecksum(packet, data.length + 4);
        packet[data.length + 4] = (byte) checksum;
        packet[data.length + 5] = (byte) (checksum >> 8);
        packet[data.length + 6] = 0x17;
        link.notify(OTA_CHARACTERISTIC, packet);
    }

    private static int packetChecksum(byte[] packet, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += packet[i] & 0xff;
        }
        return (0x10000 - sum) & 0xffff;
    }

    /**
     * The .cyacd row checksum: two's complement of the sum of array ID, row (2), length (2) and data.
     */
    private static int rowChecksum(int arrayId, int row, byte[] data) {
        int sum = arrayId + (row >> 8) + (row & 0xff) + (data.length >> 8) + (data.length & 0xff);
        for (byte b : data) {
            sum += b & 0xff;
        }
        return (0x100 - sum) & 0xff;
    }
}
