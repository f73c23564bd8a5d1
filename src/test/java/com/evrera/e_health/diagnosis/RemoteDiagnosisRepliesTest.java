/*
 * Feeds remote diagnosis reply frames to BluetoothTmController.handlerReceivedRemoteData and
 * checks what it posts on the EventBus and which frames it writes back. setUp gives each test a
 * fresh bus and a controller whose UART writer only collects frames. receive and assertSent idle
 * the main looper so posted events and queued writes land before the checks. assertSent removes
 * each frame it checks, so every check sees only what was written since the previous one.
 */
package com.evrera.e_health.diagnosis;

import com.evrera.e_health.Journey;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.event.TreadmillDeviceInfoEvent;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.service.UartService;
import com.evrera.e_health.util.BluetoothTmController;
import com.evrera.e_health.util.TreadmillDeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The remote diagnosis replies as BluetoothTmController.handlerReceivedRemoteData takes them: what
 * each posts and what it asks the treadmill next (the frames written to the UART).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDiagnosisRepliesTest {
    /**
     * Frames the controller wrote, oldest first; assertSent takes them off the front.
     */
    private final List<byte[]> sent = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();
    private BluetoothTmController controller;

    @Before
    public void setUp() throws Exception {
        Journey.freshBus();
        BluetoothTmController.resetController();
        // EventBus finds the onEventMainThread methods below by name and delivers to them on the
        // main thread, which is why receive idles after each frame.
        EventBus.getDefault().register(this);
        // The writer records each frame and reports success without sending anything.
        controller = BluetoothTmController.getInstance(new UartService() {
            @Override
            public boolean writeRXCharacteristic(byte[] value) {
                sent.add(value);
                return true;
            }
        });
    }

    public void onEventMainThread(TreadmillDeviceInfoEvent event) {
        events.add(event);
    }

    public void onEventMainThread(BluetoothEvent event) {
        events.add(event);
    }

    @Test
    public void liveCheckKeepsAskingUntilDoneAndAgainAfterANewStart() {
        controller.diagnoseStart();
        // diagnoseStart alone asks with payload 1.
        assertSent(0xcf, 1);
        byte[] reading = Journey.frame(0xdf, 221, 12, 95, 4, 181, 31, 2, 1);
        // A reading whose last byte is 1 is posted as ACTION_REMOTE_CHECKING carrying the frame
        // itself, and the controller asks again with payload 2.
        receive(reading);
        TreadmillDeviceInfoEvent event = (TreadmillDeviceInfoEvent) events.get(0);
        assertEquals(1, events.size());
        assertEquals(TreadmillDeviceInfoEvent.ACTION_REMOTE_CHECKING, event.action);
        assertArrayEquals(reading, event.bytes);
        assertSent(0xcf, 2);

        // A last byte of 2 ends the check: the values 182, 32 and 3 are stored,
        // ACTION_REMOTE_CHECKED arrives as the third event after one other, and nothing more is
        // asked.
        receive(Journey.frame(0xdf, 222, 13, 96, 5, 182, 32, 3, 2));
        assertEquals(TreadmillDeviceInfoEvent.ACTION_REMOTE_CHECKED, ((TreadmillDeviceInfoEvent) events.get(2)).action);
        assertEquals(3, events.size());
        assertEquals(182, TreadmillDeviceInfo.motor_high_voltage);
        assertEquals(32, TreadmillDeviceInfo.motor_low_voltage);
        assertEquals(3, TreadmillDeviceInfo.motor_min_current);
        assertTrue(sent.isEmpty());

        // Once the check is done, a further reading asks nothing until diagnoseStart runs again,
        // which restarts the exchange at payload 1.
        receive(Journey.frame(0xdf, 222, 13, 96, 5, 182, 32, 3, 1));
        assertTrue(sent.isEmpty());
        controller.diagnoseStart();
        assertSent(0xcf, 1);
        receive(Journey.frame(0xdf, 222, 13, 96, 5, 182, 32, 3, 1));
        assertSent(0xcf, 2);
    }

    @Test
    public void badFramesAndAnErrorLogNotOfTenCodesEndTheReading() {
        // TreadmillDeviceInfo fields are static and outlive a test, so this zero is what shows the
        // rejected frames below stored nothing.
        TreadmillDeviceInfo.error_last1 = 0;
        byte[] errors = Journey.frame(0xe0, 9, 8, 7, 6, 5, 4, 3, 2, 1, 11);
        // Changing the last byte of a ten-code frame gets it rejected with a device error event.
        errors[errors.length - 1]++;
        receive(errors);
        assertEquals(BluetoothEvent.ACTION_BLUETOOTH_DEVICE_ERROR, ((BluetoothEvent) events.get(0)).action);
        // Nine codes and then eleven are both ignored: no event, no write and no stored code.
        receive(Journey.frame(0xe0, 9, 8, 7, 6, 5, 4, 3, 2, 1));
        receive(Journey.frame(0xe0, 9, 8, 7, 6, 5, 4, 3, 2, 1, 11, 0));
        assertEquals(0, TreadmillDeviceInfo.error_last1);
        assertTrue(sent.isEmpty());

        // With exactly ten codes, the first (9) becomes error_last1 and the tenth (11) becomes
        // error_last10. Command 0xd1 is sent with no payload, and no event is added.
        receive(Journey.frame(0xe0, 9, 8, 7, 6, 5, 4, 3, 2, 1, 11));
        assertEquals(9, TreadmillDeviceInfo.error_last1);
        assertEquals(11, TreadmillDeviceInfo.error_last10);
        assertSent(0xd1);
        assertEquals(1, events.size());
    }

    private void receive(byte[] frame) {
        controller.handlerReceivedRemoteData(frame);
        // Lets the events and writes that the handler queued on the main looper run.
        Host.idle(10);
    }

    /**
     * The one frame written since the last look: the command and its payload.
     */
    private void assertSent(int command, int... payload) {
        // Idles first so writes queued on the main looper are in the list; exactly one must have
        // arrived since the last call.
        Host.idle(10);
        assertEquals(1, sent.size());
        assertArrayEquals(Journey.frame(command, payload), sent.remove(0));
    }
}
