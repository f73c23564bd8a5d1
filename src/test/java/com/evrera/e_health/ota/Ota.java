package com.evrera.e_health.ota;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.domyos.DCEquipmentManager;
import com.evrera.e_health.R;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.otaUpdate.BluetoothManager;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import de.greenrobot.event.EventBus;

/**
 * Steps the OTA tests share: a clean start, the way from the launcher to the OTA screen, taps on
 * its lists, its dialogs, and firmware files of one's own.
 */
final class Ota {

    private Ota() {
    }

    /**
     * Host.boot() with the singletons that would outlive the test's Application made anew: the
     * default EventBus, the console SDK's manager and the OTA screens' LiteBluetooth.
     */
    static void boot() throws Exception {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DCEquipmentManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BluetoothManager.class, "sInstance", null);
        Host.boot();
    }

    /**
     * Splash, login as a visitor, a tap on the hub's OTA page: the OTA screen.
     */
    static Activity open() throws Exception {
        Activity splash = Host.launch();
        Host.idle(2100);
        Activity login = Host.follow(splash);
        login.findViewById(R.id.mVisitorButton).performClick();
        Activity hub = Host.follow(login);
        ViewPager pager = (ViewPager) hub.findViewById(R.id.mViewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Host.idle(100);
        tap(pager, hub.getString(R.string.ota_update));
        return Host.follow(hub);
    }

    /**
     * Taps the pager page or list row that shows text.
     */
    static void tap(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View label = child instanceof TextView ? child : child.findViewById(R.id.textView);
            if (label != null && text.contentEquals(((TextView) label).getText())) {
                if (group instanceof ListView) {
                    ((ListView) group).performItemClick(child, i, i);
                } else {
                    child.performClick();
                }
                return;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    static void tap(Activity activity, int listId, String text) {
        tap((ViewGroup) activity.findViewById(listId), text);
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
