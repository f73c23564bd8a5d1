package com.evrera.e_health.maps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.MainActivity;
import com.evrera.e_health.host.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the map tests' own: from the launcher to a device's map screen, and touches on the map.
 */
final class MapFlow {

    private MapFlow() {
    }

    /**
     * From a clean start, with the phone's fix at 39.9, 116.4, through the splash, visitor mode,
     * the hub page of the device, the scan and link with the machine, to the device home, its map
     * module and the version picked there (0 Google, 1 Baidu).
     */
    static Activity openMap(String device, String machine, int version) throws Exception {
        Journey.boot();
        fix(39.9, 116.4);
        Activity home = Journey.connect(Journey.visitorHub(), device, machine);
        assertEquals(MainActivity.class, home.getClass());
        Journey.tapRow((GridView) home.findViewById(R.id.mGridView), home.getString(R.string.map));
        shadowOf(Journey.dialog()).clickOnItem(version);
        return Host.follow(home);
    }

    /**
     * A GPS fix given to the phone on the application's LocationManager.
     */
    static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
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
