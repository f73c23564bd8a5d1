package com.evrera.e_health.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.activity.MainActivity;
import com.evrera.e_health.host.Host;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the map tests share: from the launcher to a device's map screen, and touches on the map.
 */
final class MapFlow {

    private MapFlow() {
    }

    /**
     * From a clean start (a new default EventBus: earlier tests' screens are still subscribed to the
     * old one) through the splash, visitor mode, the hub page of the device, the scan and link with
     * the machine, to the device home, its map module and the version picked there (0 Google,
     * 1 Baidu).
     */
    static Activity openMap(String device, String machine, int version) throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Host.boot();
        Activity splash = Host.launch();
        Host.idle(2100);
        Activity login = Host.follow(splash);
        login.findViewById(R.id.mVisitorButton).performClick();
        Activity hub = Host.follow(login);
        childWithText((ViewGroup) hub.findViewById(R.id.mViewPager), device).performClick();
        final Activity scan = Host.follow(hub);
        Host.idle(500);
        ListView machines = (ListView) scan.findViewById(R.id.mDeviceListView);
        int row = 0;
        while (!shows(machines.getAdapter().getView(row, null, machines), machine)) {
            row++;
        }
        machines.performItemClick(machines.getAdapter().getView(row, null, machines), row, row);
        for (int i = 0; i < 100 && shadowOf(scan).peekNextStartedActivity() == null; i++) {
            Host.idle(100);
        }
        Activity home = Host.follow(scan);
        assertEquals(MainActivity.class, home.getClass());
        GridView modules = (GridView) home.findViewById(R.id.mGridView);
        View map = childWithText(modules, home.getString(R.string.map));
        modules.performItemClick(map, modules.indexOfChild(map), 0);
        AlertDialog versions = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(versions).clickOnItem(version);
        return Host.follow(home);
    }

    /**
     * The child of parent that shows this text.
     */
    static View childWithText(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (shows(parent.getChildAt(i), text)) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not shown");
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A press dx, dy pixels from the view's centre held for a second (long) or let go at once.
     */
    static void press(View view, float dx, float dy, boolean longPress) {
        float x = view.getWidth() / 2f + dx;
        float y = view.getHeight() / 2f + dy;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            Host.idle(1000);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Host.idle(100);
    }

    static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }
}
