package com.evrera.e_health.bike;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.util.BluetoothController;
import com.houwei.utils.common.Utils;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Steps the bike and rowing tests share: from the launcher (visitor) through the hub and the scan
 * to a machine's home and into one of its modules, taps on the real views, and a watch on the
 * data the console reports.
 */
public final class Rig {
    private Rig() {
    }

    /**
     * A fresh start, the splash, login as a visitor, the hub's page of the device, the scan, the
     * machine tapped in the list and linked: the device's home.
     */
    static Activity home(int deviceName, String machine) throws Exception {
        freshBus();
        BluetoothController.resetController();
        Host.boot();
        Activity splash = Host.launch();
        Host.idle(2100);
        Activity login = Host.follow(splash);
        login.findViewById(R.id.mVisitorButton).performClick();
        Activity hub = Host.follow(login);
        Host.idle(100);
        tapText(hub.findViewById(R.id.mViewPager), hub.getString(deviceName));
        Activity scan = Host.follow(hub);
        Host.idle(500);
        AdapterView<?> list = (AdapterView<?>) scan.findViewById(R.id.mDeviceListView);
        tapItem(list, machine);
        Host.idle(3000);
        Activity home = Host.follow(scan);
        assertNotNull("no home after linking " + machine, home);
        Host.idle(100);
        return home;
    }

    /**
     * A new default EventBus: the screens of earlier tests in this sandbox are still subscribed to
     * the old one.
     */
    static void freshBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Taps the module at this place of the home's grid and opens the screen it starts.
     */
    static Activity module(Activity home, int position) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.mGridView);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return Host.follow(home);
    }

    /**
     * The view of this id inside the page (fragment) of this type.
     */
    static View in(Activity activity, Class<? extends Fragment> page, int id) {
        return fragment(activity, page).getView().findViewById(id);
    }

    static <T extends Fragment> T fragment(Activity activity, Class<T> page) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return page.cast(fragment);
            }
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Taps the row of a list or grid whose texts include this one.
     */
    static void tapItem(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /**
     * Clicks the child of a group that shows this text.
     */
    static void tapText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (shows(group.getChildAt(i), text)) {
                group.getChildAt(i).performClick();
                return;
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

    /**
     * Turns a number wheel by whole rows, a tap on the row below (or above) at a time.
     */
    static void turn(View wheel, int rows) {
        for (int i = 0; i < Math.abs(rows); i++) {
            float y = rows > 0 ? wheel.getHeight() * 5f / 6 : wheel.getHeight() / 6f;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
        }
    }

    /**
     * The last figures the console reported while the screen was not yet finishing; register it
     * with a priority above the screen's, to see the report that ends the workout first.
     */
    public static final class Watch {
        private final Activity mScreen;
        SportData last;

        Watch(Activity screen) {
            mScreen = screen;
        }

        public void onEventMainThread(BluetoothEvent event) throws CloneNotSupportedException {
            if (event.action == 8 && !mScreen.isFinishing()) {
                last = (SportData) event.sportData.clone();
            }
        }
    }

    /**
     * The time gone, as the result shows it, of a workout of these minutes with this time left.
     */
    static String elapsed(int minutes, SportData left) {
        int seconds = minutes * 60 - left.getTimeMinute() * 60 - left.getTimeSecond();
        return Utils.formatMinuteAndSecondToShow(seconds / 60, seconds % 60);
    }

    /**
     * The result screen shows the console's last figures, with this distance and time.
     */
    static void assertFigures(Activity result, SportData last, double distance, String time) {
        assertEquals(time, text(result, R.id.mSportTimeTextView));
        assertEquals(Utils.formatKeepTwoFloat(distance), text(result, R.id.mSportLengthTextView));
        assertEquals("" + last.getCalory(), text(result, R.id.mSportKCalTextView));
        assertEquals("" + last.getBmp(), text(result, R.id.mSportBmpTextView));
    }

    /**
     * The workout's data the result screen got.
     */
    static SportData data(Activity result) {
        return (SportData) result.getIntent().getSerializableExtra("param_sport_data");
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view instanceof TextView);
        return ((TextView) view).getText().toString();
    }
}
