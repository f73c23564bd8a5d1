/*
 * Drives the device hub, the scan-and-link screen and a device's home screen under Robolectric.
 * Every test starts from Hub.boot() and reaches its screens through Hub.hub(), Hub.follow and
 * Hub.connect. Users and workouts are put on the FakeServer over HTTP before the hub opens. The
 * machines a scan finds come from Machines, whose Bluetooth and answering switches produce the
 * failure cases. Checks read the intents each screen started, the toasts shown, and static state
 * such as MemoryValue.speed_max and the BluetoothController device setting.
 */
package com.evrera.e_health.hub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SelectDeviceActivity;
import com.evrera.e_health.entity.Modular;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.host.FakeServer;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.host.machines.Machine;
import com.evrera.e_health.host.machines.Machines;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.MemoryValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.evrera.e_health.host.machines.Machines.BIKE;
import static com.evrera.e_health.host.machines.Machines.ELLIPTICAL;
import static com.evrera.e_health.host.machines.Machines.OTA_CONSOLE;
import static com.evrera.e_health.host.machines.Machines.RACE_BIKE;
import static com.evrera.e_health.host.machines.Machines.ROWING;
import static com.evrera.e_health.host.machines.Machines.TREADMILL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9 the hub, J10 scanning for and linking a machine, J11 a device's home, each from the launcher
 * against the server and machine stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHubTest {
    /**
     * Simple class names, as Hub.started returns them, of the screens the hub and home can start.
     */
    private static final String SCAN = "ScanningEquipmentActivity";
    private static final String HOME = "MainActivity";
    private static final String OTA = "OTAUpdateActivity";

    @Test
    public void j9HubShowsServerProfileAndOpensEachDevice() throws Exception {
        FakeServer server = Hub.boot();
        String token = Hub.user(server);
        long now = System.currentTimeMillis();
        // Two bike workouts (etype 1) and one treadmill workout (etype 3): the hub should count 3
        // and show each device's icon once.
        Hub.workout(server, token, 1, now, 5000, 1800, 200);
        Hub.workout(server, token, 1, now, 2000, 600, 50);
        Hub.workout(server, token, 3, now, 3000, 1200, 150);
        Activity hub = Hub.hub();
        ViewGroup icons = (ViewGroup) hub.findViewById(R.id.mStatisticsIconLayout);
        // The profile and icons fill in only after the server answers, so wait up to 5 s for the
        // first icon.
        Host.idleUntil(() -> icons.getChildCount() > 0, 5000);
        assertEquals("Ann", Journey.text(hub, R.id.mNicknameTextView));
        assertEquals("China,Beijing,Haidian", Journey.text(hub, R.id.mLocationTextView));
        assertEquals("3", Journey.text(hub, R.id.mNumberTextView));
        assertEquals(Arrays.asList("icon_device_bike", "icon_device_treadmill"), Hub.icons(icons));

        String[] names = {"Treadmill", "Bike", "Race bike", "Elliptical trainer", "Rowing machine", "Remote diagnosis", null};
        String[] quick = {HOME, HOME, HOME, HOME, HOME, SCAN, OTA};
        // Seven pages: the five machines, remote diagnosis, and a last page with no device.
        // Tapping a device page opens the scan for that device, while the last page opens the OTA
        // screen with no device. The quick entry button goes straight to home for the five
        // machines, to the scan for remote diagnosis, and to OTA on the last page, where it reads
        // Skip.
        for (int i = 0; i < names.length; i++) {
            Journey.tapPage(hub, i);
            assertEquals(i < 6 ? SCAN + " " + names[i] : OTA + " null", target(hub));
            hub.findViewById(R.id.mQuickEntryButton).performClick();
            assertEquals(quick[i] + " " + names[i], target(hub));
            assertEquals(i < 6 ? "Quick start" : "Skip", Journey.text(hub, R.id.mQuickEntryButton));
        }
        // Each Hub.started call takes the intent off the queue, so every click is checked on its
        // own.
        hub.findViewById(R.id.mSettingButton).performClick();
        assertEquals("SettingActivity", Hub.started(hub));
        hub.findViewById(R.id.mUserInfoLayout).performClick();
        assertEquals("ModifyUserInfoActivity", Hub.started(hub));
        hub.findViewById(R.id.mStatisticsLayout).performClick();
        assertEquals("SportAllDataCountActivity", Hub.started(hub));
    }

    /**
     * Back from the hub at once, before its link service is bound.
     */
    @Test
    public void hubLeftBeforeItsServiceConnectsCloses() throws Exception {
        // The activity is driven by hand rather than through Hub.follow, so nothing idles between
        // resume and destroy.
        Hub.boot();
        Activity login = Journey.start();
        Journey.click(login, R.id.mVisitorButton);
        ActivityController<SelectDeviceActivity> hub = Robolectric.buildActivity(SelectDeviceActivity.class,
                shadowOf(login).getNextStartedActivity()).create().start().resume();
        hub.get().onBackPressed();
        hub.pause().stop().destroy();
        assertTrue(hub.get().isDestroyed());
    }

    @Test
    public void j10ScanListsTheDevicesMachinesAndLinksTheTappedOne() throws Exception {
        Hub.user(Hub.boot());
        Activity hub = Hub.hub();
        // Remote diagnosis links through a treadmill, so the sixth page uses TREADMILL too.
        String[] machines = {TREADMILL, BIKE, RACE_BIKE, ELLIPTICAL, ROWING, TREADMILL};
        String[] opened = {"MainActivity Treadmill", "MainActivity Bike", "MainActivity Race bike",
                "MainActivity Elliptical trainer", "MainActivity Rowing machine", "RemoteDiagnosisActivity Remote diagnosis"};
        // max level and incline the console reported in the handshake, or the treadmill's top speed
        String[] limits = {"16.0", "16/0", "8/0", "16/10", "16/0", "16.0"};
        // Order in which the scan lists every machine when the page has no name prefix to filter
        // on.
        List<String> all = Arrays.asList(BIKE, RACE_BIKE, ELLIPTICAL, ROWING, TREADMILL, OTA_CONSOLE);
        for (int i = 0; i < machines.length; i++) {
            // speed_max is static, so it is cleared before each page; otherwise the treadmill
            // pages could pass on a value left by an earlier one.
            MemoryValue.speed_max = 0;
            Journey.tapPage(hub, i);
            Activity scan = Hub.follow(hub);
            Host.idle(100);
            // the treadmill and remote diagnosis have no prefix
            assertEquals(i == 0 || i == 5 ? all : Collections.singletonList(machines[i]), Journey.listed(scan));
            Journey.chooseMachine(scan, machines[i]);
            // Gives the link time to finish; the scan screen must then be finishing and have
            // started the device's screen.
            Host.idle(1000);
            assertTrue(scan.isFinishing());
            Activity next = Hub.follow(scan);
            assertEquals(opened[i], next.getClass().getSimpleName() + " " + next.getTitle());
            assertEquals(limits[i], i == 0 || i == 5 ? "" + MemoryValue.speed_max
                    : BluetoothController.getInstance(null).getBluetoothDeviceSetting().getMaxLevel() + "/"
                    + BluetoothController.getInstance(null).getBluetoothDeviceSetting().getMaxIncline());
            // Finished here so that the next Hub.follow destroys it along with the scan screen.
            next.finish();
        }
    }

    @Test
    public void scanTellsOfNoBleBluetoothOffAndAMachineThatDoesNotAnswer() throws Exception {
        Hub.user(Hub.boot());
        Activity hub = Hub.hub();
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Without the BLE feature, the scan reports this at once and lists nothing.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        Journey.tapPage(hub, 1);
        Activity scan = Hub.follow(hub);
        Host.idle(100);
        assertMessage(scan, "Bluetooth Low Energy is not supported");
        assertTrue(Journey.listed(scan).isEmpty());

        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With BLE present but Bluetooth switched off, a new scan fails in the same way.
        Machines.setBluetoothEnabled(false);
        scan.findViewById(R.id.mScanButton).performClick();
        Host.idle(100);
        assertMessage(scan, "Bluetooth is not enabled");
        assertTrue(Journey.listed(scan).isEmpty());

        Machines.setBluetoothEnabled(true);
        ((Machine) Machines.get(BIKE)).setAnswering(false);
        scan.findViewById(R.id.mScanButton).performClick();
        Host.idle(100);
        assertEquals(Collections.singletonList(BIKE), Journey.listed(scan));
        Journey.chooseMachine(scan, BIKE);
        Host.idle(6000);
        // Six seconds in, the state text still names the machine and no error has been shown yet.
        assertEquals(BIKE, Journey.text(scan, R.id.mStateTextView));
        // 14 link frames 500 ms apart, then the time-out
        Host.idle(2000);
        assertMessage(scan, "Connected Error.");
        // After the time-out, the scan stays open and has started nothing.
        assertNull(Hub.started(scan));
        assertFalse(scan.isFinishing());
    }

    @Test
    public void aLinkAfterAnAbandonedOneGetsAllItsTries() throws Exception {
        Hub.user(Hub.boot());
        Activity hub = Hub.hub();
        // Done for the treadmill and then the bike, each time with a new scan screen.
        for (int page = 0; page < 2; page++) {
            String name = page == 0 ? TREADMILL : BIKE;
            Journey.tapPage(hub, page);
            Activity scan = Hub.follow(hub);
            Host.idle(100);
            ((Machine) Machines.get(name)).setAnswering(false);
            Journey.chooseMachine(scan, name);
            // 14 tries, the last one 7 s after the tap
            Host.idle(7200);
            ((Machine) Machines.get(name)).setAnswering(true);
            Journey.chooseMachine(scan, name);
            Host.idle(1000);
            // The second link reaches home within a second.
            assertEquals(HOME, Hub.started(scan));
        }
        // Neither abandoned link may surface its time-out later, even though both were left
        // unanswered.
        assertFalse(ShadowToast.showedToast("Connected Error."));
    }

    @Test
    public void j11HomeShowsBannersAndModulesThatOpenTheirScreens() throws Exception {
        Hub.user(Hub.boot());
        // Page 4 is the rowing machine; linking it opens its home screen.
        Activity home = Hub.connect(Hub.hub(), 4, ROWING);
        assertEquals(3, ((ViewPager) home.findViewById(R.id.mViewPager)).getAdapter().getCount());
        GridView grid = (GridView) home.findViewById(R.id.mGridView);
        List<String> modules = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            modules.add(((Modular) grid.getAdapter().getItem(i)).getModularName());
        }
        // Module names in grid order; clicking position i is checked against screens[i].
        assertEquals(Arrays.asList("QUICK START", "SPORTS", "PROGRAM", "COMPETITION", "STATISTICS", "SET"), modules);
        String[] screens = {"RowingMachineQuickStartActivity", "RowingMachineSportsActivity",
                "RowingMachineProgramActivity", null, "SportDataCountActivity", "SettingActivity"};
        for (int i = 0; i < screens.length; i++) {
            // COMPETITION, at position 3, starts nothing and shows a toast instead, which is
            // checked after the loop.
            grid.performItemClick(null, i, 0);
            assertEquals(screens[i], Hub.started(home));
        }
        assertEquals("Coming soon", Journey.toast());
    }

    @Test
    public void homeWithoutAMachineSendsTheMachineModulesToTheScan() throws Exception {
        Hub.user(Hub.boot());
        Activity hub = Hub.hub();
        ((ViewPager) hub.findViewById(R.id.mViewPager)).setCurrentItem(1, false);
        hub.findViewById(R.id.mQuickEntryButton).performClick();
        Activity home = Hub.follow(hub);
        GridView grid = (GridView) home.findViewById(R.id.mGridView);
        // The four machine modules fall back to the scan, while statistics and settings need no
        // machine.
        String[] screens = {SCAN, SCAN, SCAN, SCAN, "SportDataCountActivity", "SettingActivity"};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, 0);
            assertEquals(screens[i], Hub.started(home));
        }
    }

    /**
     * The screen the hub started last and the name of the device it was given.
     */
    private static String target(Activity hub) {
        // Peek rather than take, so that Hub.started below can still take the same intent and the
        // next call sees the intent that follows.
        Intent next = shadowOf(hub).peekNextStartedActivity();
        Device device = (Device) next.getSerializableExtra("param_device_info");
        // A screen given no device reads as "null", as for the OTA page.
        return Hub.started(hub) + " " + (device == null ? null : device.getDeviceName());
    }

    private static void assertMessage(Activity scan, String message) {
        // The same text must appear both as a toast and in the scan screen's state line.
        assertEquals(message, Journey.toast());
        assertEquals(message, Journey.text(scan, R.id.mStateTextView));
    }
}
