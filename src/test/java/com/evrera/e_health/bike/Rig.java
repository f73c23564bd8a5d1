package com.evrera.e_health.bike;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.event.BluetoothEvent;
import com.evrera.e_health.host.Host;
import com.houwei.utils.common.Utils;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the bike and rowing tests' own: from the launcher (visitor) to a machine's home and
 * into one of its modules, the pages and wheels of the setting screens, and a watch on the data
 * the console reports.
 */
public final class Rig {
    private Rig() {
    }

    /**
     * A fresh start, the splash, login as a visitor, the hub's page of the device, the scan, the
     * machine tapped in the list and linked: the device's home.
     */
    static Activity home(int deviceName, String machine) throws Exception {
        Journey.boot();
        Activity hub = Journey.visitorHub();
        Host.idle(100);
        Activity home = Journey.connect(hub, hub.getString(deviceName), machine);
        Host.idle(100);
        return home;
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
     * Opens the screen that {@code from} started last, then recreates it as a turn of the phone
     * does.
     */
    static Activity recreated(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, next).setup().recreate().get();
        Host.idle(100);
        return screen;
    }

    /**
     * The target a setting screen handed to the workout screen it started last.
     */
    static SportTarget target(Activity setting) {
        return (SportTarget) shadowOf(setting).getNextStartedActivity().getSerializableExtra("param_sport_target");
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
        assertEquals(time, Journey.text(result, R.id.mSportTimeTextView));
        assertEquals(Utils.formatKeepTwoFloat(distance), Journey.text(result, R.id.mSportLengthTextView));
        assertEquals("" + last.getCalory(), Journey.text(result, R.id.mSportKCalTextView));
        assertEquals("" + last.getBmp(), Journey.text(result, R.id.mSportBmpTextView));
    }

    /**
     * The workout's data the result screen got.
     */
    static SportData data(Activity result) {
        return (SportData) result.getIntent().getSerializableExtra("param_sport_data");
    }
}
