/*
 * Checks how the upgrade fragment reads .cyacd files into rows and builds bootloader packets.
 * Files come from Ota.firmware and Ota.row with known bytes, and the results are compared field by
 * field and byte by byte.
 */
package com.evrera.e_health.ota;

import com.evrera.e_health.fragment.otaUpdate.OTAFirmwareUpgradeFragment;
import com.evrera.e_health.otaUpdate.utils.OTAFlashRowModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The firmware file's reading into rows and the bootloader packets the upgrade sends.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaFirmwareTest {

    /**
     * A fresh directory for each test, removed after it, so firmware files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cyacdRowsAreReadAfterTheHeader() throws Exception {
        // The empty string writes a blank line between the two rows, and only two rows are
        // expected, so blank lines must be skipped.
        File file = Ota.firmware(folder.getRoot(), "two.cyacd", Ota.row(0, 0x0010, 16, 0), "", Ota.row(1, 0x01ff, 3, 0));
        // readRows is private and is reached by name, so renaming it breaks this test.
        List<OTAFlashRowModel> rows = ReflectionHelpers.callStaticMethod(OTAFirmwareUpgradeFragment.class, "readRows",
                ClassParameter.from(File.class, file));

        assertEquals(2, rows.size());
        OTAFlashRowModel first = rows.get(0);
        assertEquals(0, first.mArrayId);
        assertEquals("0010", first.mRowNo);
        assertEquals(16, first.mDataLength);
        assertEquals(16, first.mData.length);
        assertEquals(0x10 + 15, first.mData[15]);
        OTAFlashRowModel last = rows.get(1);
        assertEquals(1, last.mArrayId);
        assertEquals("01ff", last.mRowNo);
        // Data bytes are row + i cut to a byte: 0x1ff, 0x200, 0x201 become ff, 00, 01.
        assertArrayEquals(new byte[]{(byte) 0xff, 0x00, 0x01}, last.mData);
        // two's complement of 01 01 ff 00 03 ff 00 01
        assertEquals((0x100 - 0x204) & 0xff, last.mRowCheckSum);
    }

    @Test
    public void packetsCarryLengthLowFirstAndTwosComplementChecksum() {
        // With no data the length is 00 00; the checksum is 0x10000 - (01 + 38) = 0xffc7, written
        // low byte first as c7 ff.
        assertArrayEquals(new byte[]{0x01, 0x38, 0x00, 0x00, (byte) 0xc7, (byte) 0xff, 0x17},
                OTAFirmwareUpgradeFragment.createPacket(OTAFirmwareUpgradeFragment.CMD_ENTER_BOOTLOADER, new byte[0]));

        byte[] data = new byte[0x100];
        Arrays.fill(data, (byte) 0xff);
        byte[] packet = OTAFirmwareUpgradeFragment.createPacket(OTAFirmwareUpgradeFragment.CMD_PROGRAM_ROW, data);
        // 256 data bytes plus 4 header bytes and 3 trailing bytes give 263 (0x107); the length
        // 0x0100 is written as 00 01.
        assertEquals(0x107, packet.length);
        assertArrayEquals(new byte[]{0x01, 0x39, 0x00, 0x01}, Arrays.copyOf(packet, 4));
        // 01 + 39 + 00 + 01 + 256 * ff = ff3b
        assertArrayEquals(new byte[]{(byte) 0xc5, 0x00, 0x17}, Arrays.copyOfRange(packet, 0x104, 0x107));
    }
}
