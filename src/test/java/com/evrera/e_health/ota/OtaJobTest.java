package com.evrera.e_health.ota;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.OTAUpdateActivity;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.host.machines.Machines;
import com.evrera.e_health.host.machines.OtaConsole;
import com.evrera.e_health.otaUpdate.BluetoothManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J33, from the launcher: the hub's OTA page updates the console stand-in's firmware, and its
 * failures take the user back to the scan with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaJobTest {

    @Test
    public void otaPageSendsConsoleToBootloaderThenFlashesFileRowByRow() throws Exception {
        Ota.boot();
        OtaConsole console = Machines.get(Machines.OTA_CONSOLE);
        Activity ota = Ota.open();
        OtaConsole.writeSampleFirmware(ota.getExternalFilesDir(null));
        Host.idle(3000);
        assertTrue(console.isInBootloader());

        Journey.tapRow(ota, R.id.otaFileListView, "sample.cyacd");
        Host.idle(1000);
        assertEquals("Upgrade finished", Journey.toast());
        assertEquals(100, ((ProgressBar) ota.findViewById(R.id.otaProgressBar)).getProgress());
        assertTrue(Host.describe(ota), Host.describe(ota).endsWith("Upgrade finished\nsample.cyacd\n100%"));
        assertTrue(console.isUpdated());
        assertEquals(Arrays.asList(0x10, 0x11, 0x12, 0x13), Arrays.asList(console.getFlash().keySet().toArray()));
        assertEquals((byte) (0x11 * 7 + 31), console.getFlash().get(0x11)[31]);
    }

    /**
     * Back from the OTA screen while the console is being sent into its bootloader: nothing the
     * screen had planned reconnects it once the screen is gone.
     */
    @Test
    public void leftWhileTheConsoleEntersItsBootloaderLinksNoMore() throws Exception {
        Ota.boot();
        Activity hub = Journey.visitorHub();
        Journey.tapPage(hub, ((ViewPager) hub.findViewById(R.id.mViewPager)).getAdapter().getCount() - 1);
        ActivityController<OTAUpdateActivity> ota = Robolectric.buildActivity(OTAUpdateActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        Host.idle(1000);
        ota.get().findViewById(R.id.mTopLeftButton).performClick();
        ota.pause().stop().destroy();
        Host.idle(3000);
        assertNull(BluetoothManager.getInstance().getBluetoothGatt());
    }

    /**
     * The console is tapped in the list; its first link fails and is tried again; it is sent into
     * its bootloader, the user confirms, and it is reconnected. Then a bootloader error, a link
     * lost while flashing, a row that does not verify and a row outside the flash each end on the
     * scan.
     */
    @Test
    public void tappedConsoleEntersBootloaderAndFailuresReturnToScanWithMessage() throws Exception {
        Ota.boot();
        OtaConsole console = Machines.get(Machines.OTA_CONSOLE);
        console.setAnswering(false);
        Activity ota = Ota.open();
        File dir = ota.getExternalFilesDir(null);
        OtaConsole.writeSampleFirmware(dir);
        Ota.firmware(dir, "bad.cyacd", Ota.row(0, 0x10, 16, 0), Ota.row(0, 0x11, 16, 1));
        Ota.firmware(dir, "big.cyacd", Ota.row(0, 0x100, 16, 0));
        Host.idle(1000);
        Journey.tapRow(ota, R.id.deviceListView, Machines.OTA_CONSOLE);
        Host.idle(1000);
        assertEquals("Connecting... ", Ota.dialog());
        console.setAnswering(true);
        // the phone gives the link up, as after its connect timeout (GATT_ERROR 133)
        BluetoothGatt gatt = BluetoothManager.getInstance().getBluetoothGatt();
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback()
                .onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        Host.idle(2000);
        assertTrue(console.isInBootloader());
        assertEquals("Are you sure you want to upgrade?", Ota.dialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(1000);
        assertTrue(Host.describe(ota), Host.describe(ota).contains("Choose a firmware file"));

        console.setError(0x05);
        flash(ota, "sample.cyacd", "Bootloader error 0x05 on command 0x38");
        console.setError(0);

        reconnect(ota);
        Journey.tapRow(ota, R.id.otaFileListView, "sample.cyacd");
        ProgressBar progress = (ProgressBar) ota.findViewById(R.id.otaProgressBar);
        for (int task = 0; task < 100 && progress.getProgress() == 0; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(25, progress.getProgress());
        console.disconnect();
        Host.idle(1000);
        assertScan(ota, "Disconnected from EW-OTA-0001");
        assertFalse(console.isUpdated());

        flash(ota, "bad.cyacd", "Row 0011 verify failed");
        flash(ota, "big.cyacd", "Row 0100 outside the flash");
    }

    /**
     * Flashes the file from the scan or the upgrade screen; the failure ends on the scan with
     * that message.
     */
    private static void flash(Activity ota, String file, String failure) throws Exception {
        reconnect(ota);
        Journey.tapRow(ota, R.id.otaFileListView, file);
        Host.idle(1000);
        assertScan(ota, failure);
    }

    /**
     * From the scan, taps the console, in its bootloader: it offers the OTA service at once.
     */
    private static void reconnect(Activity ota) {
        if (ota.findViewById(R.id.deviceListView).isShown()) {
            Journey.tapRow(ota, R.id.deviceListView, Machines.OTA_CONSOLE);
            Host.idle(1000);
        }
    }

    private static void assertScan(Activity ota, String failure) {
        assertEquals("Upgrade failed: " + failure, Journey.toast());
        assertTrue(Host.describe(ota), ota.findViewById(R.id.deviceListView).isShown());
        assertTrue(ota.findViewById(R.id.mTopLeftButton).isEnabled());
    }
}
