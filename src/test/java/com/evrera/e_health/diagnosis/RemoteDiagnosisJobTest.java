package com.evrera.e_health.diagnosis;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.activity.RemoteDiagnosisActivity;
import com.evrera.e_health.entity.BluetoothInfo;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.host.machines.Machines;
import com.evrera.e_health.util.BluetoothTmController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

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
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        BluetoothTmController.resetController();
        Host.boot();
        Activity splash = Host.launch();
        Host.idle(2100);
        Activity login = Host.follow(splash);
        login.findViewById(R.id.mVisitorButton).performClick();
        Activity hub = Host.follow(login);

        ViewPager pager = (ViewPager) hub.findViewById(R.id.mViewPager);
        pager.setCurrentItem(5, false);
        Host.idle(100);
        viewShowing(pager, hub.getString(R.string.remote_diagnosis)).performClick();
        Activity scan = Host.follow(hub);
        Host.idle(500);
        ListView list = (ListView) scan.findViewById(R.id.mDeviceListView);
        int row = 0;
        while (!Machines.TREADMILL.equals(((BluetoothInfo) list.getItemAtPosition(row)).getDeviceName())) {
            row++;
        }
        list.setSelection(row);
        Host.idle(100);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        Host.idle(3000);
        Activity diagnosis = Host.follow(scan);
        assertTrue(diagnosis instanceof RemoteDiagnosisActivity);
        Host.idle(1000);

        String screen = Host.describe(diagnosis);
        for (String shown : new String[]{"Treadmill model: 100000", "Controller: 101 v12", "Monitor: 201 v15",
                "Motor: 300  maker 5  power 25", "Incline AD: 15 - 200  max level 12", "speed 0.8 - 16.0",
                "Total time: 4320000  total distance: 2500.0  oilings: 2", "error1：6", "error2：2", "error3：0",
                "Last session: distance 5.0  time 1800  calories 350  mode 0",
                "speed max 12.0  average 10.0  incline max 3", "heart rate max 152  average 131"}) {
            assertTrue(shown + " not in\n" + screen, screen.contains(shown));
        }

        int[] fields = {R.id.mCustomerNameText, R.id.mCustomerAddressText, R.id.mCustomerPhoneText,
                R.id.mProductBrandText, R.id.mProductModelText, R.id.mPurchaseDateText};
        String[] values = {"Li Lei", "1 Main Street", "5550100", "EW", "TM-1", "2017-05-01"};
        for (int i = 0; i < 5; i++) {
            ((TextView) diagnosis.findViewById(fields[i])).setText(values[i]);
        }
        diagnosis.findViewById(R.id.mStartCheckButton).performClick();
        Host.idle(1000);
        assertEquals("请将基本信息填写完成", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, diagnosis.findViewById(R.id.mCheckingLayout).getVisibility());

        ((TextView) diagnosis.findViewById(fields[5])).setText(values[5]);
        diagnosis.findViewById(R.id.mStartCheckButton).performClick();
        assertFalse(diagnosis.findViewById(R.id.mStartCheckButton).isEnabled());
        Host.idle(2000);
        assertEquals("Check finished", ShadowToast.getTextOfLatestToast());
        assertTrue(diagnosis.findViewById(R.id.mStartCheckButton).isEnabled());
        screen = Host.describe(diagnosis);
        for (String shown : new String[]{"实时电压：220", "实时电流：10", "实时速度：10.0", "实时扬升：10",
                "Motor voltage: high 180  low 30  minimum current 1"}) {
            assertTrue(shown + " not in\n" + screen, screen.contains(shown));
        }
    }

    /**
     * The child of the group (a pager page) that shows the text.
     */
    private static View viewShowing(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (shows(group.getChildAt(i), text)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not shown");
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
