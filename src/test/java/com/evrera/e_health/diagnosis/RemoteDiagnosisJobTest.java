/*
 * Follows a remote diagnosis from the launcher: the hub's page 5, a link to the treadmill from
 * Machines, then checks of the text Host.describe reads off the screen. Starting the check with
 * one basic field empty gives a prompt toast and leaves the checking layout hidden. With all six
 * fields filled, the start button is disabled until the machine reports the check finished, and
 * the live values then appear on the screen.
 */
package com.evrera.e_health.diagnosis;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.RemoteDiagnosisActivity;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.host.machines.Machines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Issue 16, from the launcher: the hub's remote diagnosis page, scan, link to the treadmill
 * stand-in, its information, last ten errors and last session, then the customer's data and the
 * live check until the machine reports it done.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDiagnosisJobTest {

    @Test
    public void diagnosesTheTreadmillFromTheHub() throws Exception {
        Journey.boot();
        Activity hub = Journey.visitorHub();

        Journey.tapPage(hub, 5);
        Activity diagnosis = Journey.link(hub, Machines.TREADMILL);
        assertTrue(diagnosis instanceof RemoteDiagnosisActivity);
        // A second of idle lets the machine's information, errors and last session arrive before
        // the screen text is read.
        Host.idle(1000);

        String screen = Host.describe(diagnosis);
        for (String shown : new String[]{"Treadmill model: 100000", "Controller: 101 v12", "Monitor: 201 v15",
                "Motor: 300  maker 5  power 25", "Incline AD: 15 - 200  max level 12", "speed 0.8 - 16.0",
                "Total time: 4320000  total distance: 2500.0  oilings: 2", "error1：6", "error2：2", "error3：0",
                "Last session: distance 5.0  time 1800  calories 350  mode 0",
                "speed max 12.0  average 10.0  incline max 3", "heart rate max 152  average 131"}) {
            // Each expected line is matched as a substring of the whole screen text, and on
            // failure that text is printed for comparison.
            assertTrue(shown + " not in\n" + screen, screen.contains(shown));
        }

        int[] fields = {R.id.mCustomerNameText, R.id.mCustomerAddressText, R.id.mCustomerPhoneText,
                R.id.mProductBrandText, R.id.mProductModelText, R.id.mPurchaseDateText};
        String[] values = {"Li Lei", "1 Main Street", "5550100", "EW", "TM-1", "2017-05-01"};
        // Only the first five of the six fields are filled, which leaves the purchase date empty
        // for the prompt check.
        for (int i = 0; i < 5; i++) {
            ((TextView) diagnosis.findViewById(fields[i])).setText(values[i]);
        }
        diagnosis.findViewById(R.id.mStartCheckButton).performClick();
        Host.idle(1000);
        assertEquals("请将基本信息填写完成", Journey.toast());
        assertEquals(View.GONE, diagnosis.findViewById(R.id.mCheckingLayout).getVisibility());

        ((TextView) diagnosis.findViewById(fields[5])).setText(values[5]);
        diagnosis.findViewById(R.id.mStartCheckButton).performClick();
        // The button turns off right after the tap, while the check runs, and is checked as on
        // again after the finish toast.
        assertFalse(diagnosis.findViewById(R.id.mStartCheckButton).isEnabled());
        // Two seconds of idle let the live values and the finish report come in.
        Host.idle(2000);
        assertEquals("Check finished", Journey.toast());
        assertTrue(diagnosis.findViewById(R.id.mStartCheckButton).isEnabled());
        screen = Host.describe(diagnosis);
        for (String shown : new String[]{"实时电压：220", "实时电流：10", "实时速度：10.0", "实时扬升：10",
                "Motor voltage: high 180  low 30  minimum current 1"}) {
            assertTrue(shown + " not in\n" + screen, screen.contains(shown));
        }
    }
}
