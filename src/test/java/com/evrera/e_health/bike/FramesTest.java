/*
 * Checks the F2 byte frames a BluetoothController writes and the BluetoothEvents it posts, with
 * the controller built over an in-memory UartService before each test. Uart keeps the writes in
 * call order, so each test reads uart.written by index. Frames from the console go in through
 * handlerReceivedData and come out as events on the default EventBus, where Events collects them.
 * Expected frames are built with Journey.frame from a command byte and a payload, so each
 * assertion lists only the payload.
 */
package com.evrera.e_health.bike;

import com.evrera.e_health.Journey;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.service.UartService;
import com.evrera.e_health.util.BluetoothController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The F2 frames the controller writes for the screens' calls, and what it makes of the console's
 * frames.
 */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    /**
     * Keeps what the controller writes.
     */
    public static class Uart extends UartService {
        final List<byte[]> written = new ArrayList<>();

        @Override
        public boolean writeRXCharacteristic(byte[] value) {
            // Keeps the array it is handed and reports every write as sent.
            written.add(value);
            return true;
        }
    }

    public static class Events {
        final List<BluetoothEvent> received = new ArrayList<>();

        public void onEvent(BluetoothEvent event) {
            received.add(event);
        }
    }

    private final Uart uart = new Uart();
    private final Events events = new Events();
    private BluetoothController controller;

    @Before
    public void setUp() throws Exception {
        // The bus is made fresh and the controller singleton is reset first. That way getInstance
        // builds a new controller over this test's Uart instead of returning one left from an
        // earlier test, and Events registers on the fresh bus last.
        Journey.freshBus();
        BluetoothController.resetController();
        controller = BluetoothController.getInstance(uart);
        EventBus.getDefault().register(events);
    }

    @Test
    public void modeFramesCarryTimeWattHeartRateAndLevel() {
        SportTarget target = new SportTarget();
        target.setTime(5);
        controller.setQuickStartMode(null);
        // Program mode with target time 5 and 4 puts 5 at payload index 2 and 4 at index 10, as
        // the second frame below shows. Quick start sends mode 0 with all zeros.
        controller.setProgramMode(null, target, 4);
        controller.setHRCMode(null, 30, 120);
        controller.setWattMode(null, 20, 300);
        assertFrame(uart.written.get(0), 0xc4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertFrame(uart.written.get(1), 0xc4, 1, 5, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0);
        assertFrame(uart.written.get(2), 0xc4, 3, 30, 0, 0, 0, 0, 0, 0, 120, 0, 0, 0, 0);
        // 300 watts goes out in two bytes, high byte first: 300 = 0x012c, so 1 then 0x2c, after
        // the 20 at index 2.
        assertFrame(uart.written.get(3), 0xc4, 5, 20, 0, 0, 0, 0, 1, 0x2c, 0, 0, 0, 0, 0);
    }

    @Test
    public void levelInclineAndKeyFrames() {
        SportData data = new SportData();
        data.setIncline(3);
        data.setWatt(300);
        controller.setLevel(7, data);
        // The second frame still carries level 7 from the previous call, so the controller sends
        // its last level along with a new incline.
        controller.setIncline(4, data);
        // With no SportData, the level frame carries zeros for incline and watt.
        controller.setLevel(9);
        controller.quickStart(null, data);
        controller.pauseSport();
        Host.idle(10);
        assertFrame(uart.written.get(0), 0xc3, 4, 7, 3, 1, 0x2c, 0, 0);
        assertFrame(uart.written.get(1), 0xc3, 4, 7, 4, 1, 0x2c, 0, 0);
        assertFrame(uart.written.get(2), 0xc3, 4, 9, 0, 0, 0, 0, 0);
        assertFrame(uart.written.get(3), 0xc3, 1, 0, 0, 0, 0, 0, 0);
        // Under command 0xc3, quick start is payload 1 and pause is payload 2.
        assertFrame(uart.written.get(4), 0xc3, 2, 0, 0, 0, 0, 0, 0);
        // stop, then back to the normal mode
        controller.stopSport();
        // The stop frame reuses payload 2, and the frame that returns to mode 0 comes only after
        // this longer idle.
        Host.idle(1000);
        assertFrame(uart.written.get(5), 0xc3, 2, 0, 0, 0, 0, 0, 0);
        assertFrame(uart.written.get(6), 0xc4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    @Test
    public void consoleFramesBecomeSettingsDataAndEvents() {
        // The settings frame gives max level 16 and max incline 10 from its third and fourth
        // payload bytes.
        controller.handlerReceivedData(Journey.frame(0xd1, 1, 1, 16, 10, 0, 0, 0, 0, 0, 0, 0, 0));
        assertEquals(16, controller.getBluetoothDeviceSetting().getMaxLevel());
        assertEquals(10, controller.getBluetoothDeviceSetting().getMaxIncline());
        // Clears the controller's pending runnables after the settings frame, before the data
        // frames go in.
        controller.cancelAllRunnable();

        // 12:34, 3.00 km, 250 kcal, 300 W, 130 bpm, 25.6 km/h, incline 5, level 9, 70 rpm, running
        byte[] data = Journey.frame(0xd3, 12, 34, 0x01, 0x2c, 0, 250, 0x01, 0x2c, 130, 1, 0, 5, 9, 0, 70, 1);
        controller.handlerReceivedData(data);
        // Only the final byte of the same array changes, so the frame is handed in again with that
        // one byte altered.
        data[data.length - 1]++;
        controller.handlerReceivedData(data);
        controller.handlerReceivedData(Journey.frame(0xd3, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        controller.handlerReceivedData(Journey.frame(0xde, 4));

        // Exactly five events are expected, in the order 7, 8, 8, 10, 9; an extra or a missing one
        // fails here.
        assertEquals(5, events.received.size());
        assertEquals(7, events.received.get(0).action);
        SportData sport = events.received.get(1).sportData;
        assertEquals(8, events.received.get(1).action);
        assertEquals(12, sport.getTimeMinute());
        assertEquals(34, sport.getTimeSecond());
        // Distance comes from the bytes 0x01, 0x2c: 300, read as 3.00.
        assertEquals(3.0, sport.getDistance(), 1e-9);
        assertEquals(250, sport.getCalory());
        assertEquals(300, sport.getWatt());
        assertEquals(130, sport.getBmp());
        // Strokes and speed both match the bytes 1, 0, which make 256; the speed is that figure
        // over ten, 25.6.
        assertEquals(256, sport.getStrokes());
        assertEquals(25.6, sport.getSpeed(), 1e-9);
        assertEquals(5, sport.getIncline());
        assertEquals(9, sport.getLevel());
        assertEquals(70, sport.getRpm());
        // rpm and spm both come out as the same 70.
        assertEquals(70, sport.getSpm());
        // past 99 minutes the console has finished
        assertEquals(8, events.received.get(2).action);
        assertEquals(10, events.received.get(3).action);
        assertEquals(9, events.received.get(4).action);
    }

    private static void assertFrame(byte[] written, int command, int... payload) {
        assertArrayEquals(Journey.frame(command, payload), written);
    }
}
