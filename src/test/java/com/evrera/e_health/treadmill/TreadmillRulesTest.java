/*
 * Runs treadmill protocol and screen checks under Robolectric. Raw frames fed to
 * BluetoothTmController must set the MemoryValue limits and post BluetoothEvent actions, and
 * BluetoothTmCommand calls must write exact byte frames into a recording UartService. Limits set
 * on the fake machine must show in the speed and incline dialogs and in the module bars.
 * TreadmillSportsRecoveryActivity must grade the heart-rate drop over one counted minute. The
 * tests share global state (MemoryValue statics, the controller from getInstance and the default
 * EventBus), and each test begins with Phone.boot or Phone.start.
 */
package com.evrera.e_health.treadmill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.MainActivity;
import com.evrera.e_health.activity.modular.TreadmillSportsRecoveryActivity;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.device.Treadmill;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.service.UartService;
import com.evrera.e_health.util.BluetoothTmCommand;
import com.evrera.e_health.util.BluetoothTmController;
import com.evrera.e_health.util.MemoryValue;
import com.evrera.e_health.view.CustomModuleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static com.evrera.e_health.Journey.frame;
import static com.evrera.e_health.treadmill.Phone.dialog;
import static com.evrera.e_health.treadmill.Phone.press;
import static com.evrera.e_health.treadmill.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the treadmill jobs rest on: the frames both ways, the limits from the machine's
 * memory reply, the recovery grade.
 */
@RunWith(RobolectricTestRunner.class)
public class TreadmillRulesTest {

    /**
     * Takes every frame the app writes.
     */
    static class Wire extends UartService {
        /**
         * One entry per write, holding the unsigned values in Arrays.toString form, so expected
         * frames are compared as plain strings.
         */
        final List<String> frames = new ArrayList<>();

        @Override
        public boolean writeRXCharacteristic(byte[] value) {
            int[] frame = new int[value.length];
            for (int i = 0; i < value.length; i++) {
                // Java bytes are signed, so masking keeps each value in 0..255; a header byte 0xf2
                // then reads as 242 rather than -14.
                frame[i] = value[i] & 0xff;
            }
            frames.add(Arrays.toString(frame));
            // Reports every write as sent, so the command code never meets a failed write here.
            return true;
        }
    }

    /**
     * Registered on the default greenrobot EventBus, which delivers to public methods named
     * onEvent, so the class and the method must stay public under that name.
     */
    public static class Events {
        final List<BluetoothEvent> events = new ArrayList<>();

        public void onEvent(BluetoothEvent event) {
            events.add(event);
        }
    }

    @Test
    public void framesAreReadAndWrittenAsTheProtocolHasThem() throws Exception {
        Phone.boot();
        Wire wire = new Wire();
        BluetoothTmController controller = BluetoothTmController.getInstance(wire);
        Events bus = new Events();
        EventBus.getDefault().register(bus);

        // A memory reply. Going by the asserts, speeds arrive in tenths (8 gives 0.8 and 100 gives
        // 10.0), and the bytes 0x12, 0x34 give machine code 1234; the reply also posts one event
        // with action 7.
        controller.handlerReceivedData(frame(0xd1, 8, 100, 0, 8, 1, 0, 1, 0x12, 0x34));
        assertEquals(0.8, MemoryValue.speed_min, 1e-9);
        assertEquals(10.0, MemoryValue.speed_max, 1e-9);
        assertEquals(8, MemoryValue.incline_max);
        assertEquals("mi", MemoryValue.sy_str);
        assertEquals(1234, MemoryValue.machine_code);
        assertEquals(7, bus.events.get(0).action);

        // Whatever this frame posts is cleared on the next line, so the checks below see only what
        // the sport data frame posts.
        controller.handlerReceivedData(frame(0xd6));
        bus.events.clear();
        // Going by the expected string, byte pairs read as hundreds and remainder (1, 44 gives 144
        // calories; 3, 25 gives 3.25; 9, 14 gives 914), speed comes in tenths (160 gives 16.0) and
        // time as seconds then minutes (7, 12 gives 12:07).
        controller.handlerReceivedData(frame(0xd3, 7, 12, 3, 25, 1, 44, 180, 160, 4, 9, 14, 3, 2, 5, 130, 0));
        assertEquals(1, bus.events.size());
        SportData data = bus.events.get(0).sportData;
        assertEquals(8, bus.events.get(0).action);
        assertEquals("12:07 3.25 144 180 16.0 4 914 130 5", data.getTimeMinute() + ":" + String.format("%02d", data.getTimeSecond())
                + " " + data.getDistance() + " " + data.getCalory() + " " + data.getBmp() + " " + data.getSpeed()
                + " " + data.getIncline() + " " + data.getPace() + " " + data.getPaceFrequency() + " " + data.getLevel());
        assertTrue(controller.ismIsRunning());

        bus.events.clear();
        // Time, distance and speed all zero: the controller posts action 10 instead of 8 and
        // leaves the running state, yet still passes the calories (0, 9 gives 9) in sportData.
        controller.handlerReceivedData(frame(0xd3, 0, 0, 0, 0, 0, 9, 120, 0, 0, 0, 0, 5, 2, 0, 0, 0));
        assertEquals(10, bus.events.get(0).action);
        assertEquals(9, bus.events.get(0).sportData.getCalory());
        assertFalse(controller.ismIsRunning());

        bus.events.clear();
        byte[] broken = frame(0xd3, 7, 12, 3, 25, 1, 44, 180, 160, 4, 9, 14, 3, 2, 5, 130, 0);
        // Only the last byte changes, yet the controller posts action 9 instead of sport data, so
        // that byte takes part in a check of the whole frame.
        broken[broken.length - 1]++;
        controller.handlerReceivedData(broken);
        assertEquals(1, bus.events.size());
        assertEquals(9, bus.events.get(0).action);

        wire.frames.clear();
        // Each frame starts with 242, then the command byte (197, 195, 196), then the number of
        // payload bytes that follow (9, 3, 5). A value above 255 goes as high and low byte: 300 is
        // sent as 1, 44 (256 + 44), and 6.5 as 65.
        BluetoothTmCommand.setSportData(wire, 30, 5, 300, 0, 0, 120, 0);
        BluetoothTmCommand.getState(wire, 3, 6.5, 4);
        BluetoothTmCommand.setMode(wire, 2, 25, 1, 175, 75);
        assertEquals(Arrays.asList("[242, 197, 9, 30, 0, 5, 1, 44, 0, 0, 120, 0, 136]",
                "[242, 195, 3, 3, 65, 4, 0]", "[242, 196, 5, 2, 25, 1, 175, 75, 209]"), wire.frames);
        // Resets the controller obtained through getInstance, so its state does not carry into
        // later tests.
        BluetoothTmController.resetController();
    }

    @Test
    public void dialogsAndBarsKeepToTheLimitsTheMachineReports() throws Exception {
        Phone phone = Phone.start();
        // The asserts below read these limits as 10.0 and 8. Preset buttons above them (speed 12,
        // incline 9) are disabled, and those below (speed 9, incline 6) stay enabled.
        phone.machine().setLimits(100, 8);
        phone.home();
        phone.open(R.string.quick_start_capital);
        Phone.idle(1000);
        phone.click(R.id.mStartButton);
        Phone.idle(6000);
        phone.click(R.id.mSpeedButton);
        assertFalse(dialog(R.id.mSpeed12Btn).findViewById(R.id.mSpeed12Btn).isEnabled());
        assertTrue(dialog(R.id.mSpeed9Btn).findViewById(R.id.mSpeed9Btn).isEnabled());
        // 120 presses are more than enough to reach either end, so the shown value proves the
        // clamp at 10.0 here and at 0.8 below.
        for (int i = 0; i < 120; i++) {
            press(R.id.mSpeedAddBtn);
        }
        assertEquals("10.0", shown(R.id.mSpeedValue));
        for (int i = 0; i < 120; i++) {
            press(R.id.mSpeedMinusBtn);
        }
        assertEquals("0.8", shown(R.id.mSpeedValue));
        press(R.id.mSpeedAdjustLayout);
        phone.click(R.id.mInclineButton);
        assertFalse(dialog(R.id.mIncline9Btn).findViewById(R.id.mIncline9Btn).isEnabled());
        assertTrue(dialog(R.id.mIncline6Btn).findViewById(R.id.mIncline6Btn).isEnabled());
        for (int i = 0; i < 20; i++) {
            press(R.id.mInclineAddBtn);
        }
        assertEquals("8", shown(R.id.mInclineValue));
        press(R.id.mInclineAdjustLayout);
        // Back during the run raises a confirm dialog, and accepting it ends on MainActivity.
        phone.back();
        Journey.ok(Journey.dialog());
        Phone.idle(100);
        assertTrue(phone.closeFinished() instanceof MainActivity);

        phone.open(R.string.sports);
        phone.open(R.string.personal);
        CustomModuleView bars = (CustomModuleView) phone.top().findViewById(R.id.customModuleView);
        // Values drawn above the limits are clamped. Speeds 16, 12, 10 end as 10 each in the bar
        // map, and after switching the page to incline, 12, 9, 8 end as 8 each in the line map.
        Phone.draw(bars, new int[]{16, 12, 10});
        phone.page(0).findViewById(R.id.mInclineButton).performClick();
        Phone.draw(bars, new int[]{12, 9, 8});
        assertEquals("10 10 10 1", bars.getBarMap().get(0) + " " + bars.getBarMap().get(1) + " "
                + bars.getBarMap().get(2) + " " + bars.getBarMap().get(3));
        assertEquals("8 8 8 0", bars.getLineMap().get(0) + " " + bars.getLineMap().get(1) + " "
                + bars.getLineMap().get(2) + " " + bars.getLineMap().get(3));
    }

    @Test
    public void recoveryGradesEachTenPercentOfDrop() throws Exception {
        Phone.boot();
        // Each run starts at 150 bpm and ends at ends[i]. Every 15 bpm of drop is ten percent of
        // 150 and one grade higher: 150 (no drop) is F1, 75 (50%) is F6, and a rise to 160 also
        // gives F1.
        int[] ends = {150, 135, 120, 105, 90, 75, 160};
        String[] grades = {"F1", "F2", "F3", "F4", "F5", "F6", "F1"};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreadmillSportsRecoveryActivity.class)
                .putExtra("param_device_info", Treadmill.createDefaultDevice());
        for (int i = 0; i < ends.length; i++) {
            Activity recovery = Robolectric.buildActivity(TreadmillSportsRecoveryActivity.class, intent).setup().get();
            recovery.findViewById(R.id.mStartButton).performClick();
            EventBus.getDefault().post(new BluetoothEvent(8, "", heartRate(150)));
            // The second reading comes at 30 s, and the further 31.5 s carry the count past its
            // minute, so the result screen has been started by then.
            Phone.idle(30000);
            EventBus.getDefault().post(new BluetoothEvent(8, "", heartRate(ends[i])));
            Phone.idle(31500);
            Intent end = shadowOf(recovery).getNextStartedActivity();
            assertEquals(ends[i] + " bpm", grades[i], end.getStringExtra("param_recovery_result"));
        }
    }

    /**
     * Stop and Start again within a second: one count of a minute, graded on the new readings.
     */
    @Test
    public void recoveryRestartedCountsAFreshMinute() throws Exception {
        Phone.boot();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreadmillSportsRecoveryActivity.class)
                .putExtra("param_device_info", Treadmill.createDefaultDevice());
        Activity recovery = Robolectric.buildActivity(TreadmillSportsRecoveryActivity.class, intent).setup().get();
        View start = recovery.findViewById(R.id.mStartButton);
        start.performClick();
        EventBus.getDefault().post(new BluetoothEvent(8, "", heartRate(150)));
        // Stop and start come 10.5 s in, long before the first count could end.
        Phone.idle(10500);
        start.performClick();
        start.performClick();
        EventBus.getDefault().post(new BluetoothEvent(8, "", heartRate(100)));
        Phone.idle(30000);
        // 30 s after the restart the timer shows 00:30, so the count began again from zero.
        assertEquals("00:30", Journey.text(recovery, R.id.mRecoveryTimeCount));
        EventBus.getDefault().post(new BluetoothEvent(8, "", heartRate(70)));
        Phone.idle(31500);
        // Graded only on the readings after the restart: 100 to 70 is a 30% drop, F4. Measured
        // from the earlier 150, the drop would be over 50%.
        assertEquals("F4", shadowOf(recovery).getNextStartedActivity().getStringExtra("param_recovery_result"));
    }

    /**
     * The screen recreated (as on rotation) during a count: the old screen's count and heartbeat
     * end with it, and it opens no result.
     */
    @Test
    public void recoveryRecreatedLeavesNothingOfTheOldScreenRunning() throws Exception {
        Phone.boot();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreadmillSportsRecoveryActivity.class)
                .putExtra("param_device_info", Treadmill.createDefaultDevice());
        ActivityController<TreadmillSportsRecoveryActivity> screen =
                Robolectric.buildActivity(TreadmillSportsRecoveryActivity.class, intent).setup();
        screen.get().findViewById(R.id.mStartButton).performClick();
        Phone.idle(10000);
        View heart = screen.get().findViewById(R.id.mRecoveryHeart);
        Bundle state = new Bundle();
        // Runs the old screen through the steps of a configuration change, saving its state into
        // the bundle the new screen is set up with.
        screen.pause().stop().saveInstanceState(state).destroy();
        Robolectric.buildActivity(TreadmillSportsRecoveryActivity.class, intent).setup(state);
        // The old screen's heart view is kept and its animation cleared, so an animation set on it
        // later by a still-running count would show up in the check below.
        heart.clearAnimation();
        Phone.idle(61000);
        assertNull(heart.getAnimation());
        // After 61 s, more than a full count, no result screen has been started by either screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Only hrc is set. The recovery screen is fed through BluetoothEvent action 8, the same action
     * the controller posts for sport data.
     */
    private static SportData heartRate(int bpm) {
        SportData data = new SportData();
        data.setHrc(bpm);
        return data;
    }
}
