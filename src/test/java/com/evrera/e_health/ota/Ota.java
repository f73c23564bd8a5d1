package com.evrera.e_health.ota;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cynovia.domyos.DCEquipmentManager;
import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.otaUpdate.BluetoothManager;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Steps of the OTA tests' own: a clean start, the way from the launcher to the OTA screen, its
 * dialogs, and firmware files of one's own.
 */
final class Ota {

    private Ota() {
    }

    /**
     * Journey.boot() with the OTA's own singletons that would outlive the test's Application made
     * anew: the console SDK's manager and the OTA screens' LiteBluetooth.
     */
    static void boot() throws Exception {
        ReflectionHelpers.setStaticField(DCEquipmentManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BluetoothManager.class, "sInstance", null);
        Journey.boot();
    }

    /**
     * Splash, login as a visitor, a tap on the hub's OTA page: the OTA screen.
     */
    static Activity open() throws Exception {
        Activity hub = Journey.visitorHub();
        Journey.tapPage(hub, ((ViewPager) hub.findViewById(R.id.mViewPager)).getAdapter().getCount() - 1);
        return Host.follow(hub);
    }

    /**
     * The message of the dialog shown last, or null when none shows.
     */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        if (dialog instanceof ProgressDialog) {
            return String.valueOf((Object) ReflectionHelpers.getField(dialog, "mMessage"));
        }
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /**
     * Writes dir/name as a .cyacd file: a header line, then the given rows.
     */
    static File firmware(File dir, String name, String... rows) throws IOException {
        File file = new File(dir, name);
        try (Writer writer = new FileWriter(file)) {
            writer.write("04C811931100\r\n");
            for (String row : rows) {
                writer.write(row + "\r\n");
            }
        }
        return file;
    }

    /**
     * A .cyacd row line of `size` data bytes (i + row), its checksum put off by checksumOffset.
     */
    static String row(int arrayId, int row, int size, int checksumOffset) {
        byte[] line = new byte[size + 6];
        line[0] = (byte) arrayId;
        line[1] = (byte) (row >> 8);
        line[2] = (byte) row;
        line[3] = (byte) (size >> 8);
        line[4] = (byte) size;
        int sum = 0;
        for (int i = 0; i < size + 5; i++) {
            if (i >= 5) {
                line[i] = (byte) (i - 5 + row);
            }
            sum += line[i] & 0xff;
        }
        line[size + 5] = (byte) (0x100 - sum + checksumOffset);
        StringBuilder text = new StringBuilder(":");
        for (byte b : line) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }
}
