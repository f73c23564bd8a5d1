/*
 * Checks the statistics screens, both for all devices (opened from the hub) and for one device
 * (opened from its home grid). Each test uploads workouts timed relative to local noon through
 * Hub.workout, then walks from the launcher to the list. rows reads the visible rows of a
 * StickyListHeadersListView into strings of the form "header [icons] | time distance calories
 * [speed]", which are compared whole. list(stats, tab) switches the ViewPager and finds the tab's
 * fragment by class name. scroll steps through a list and checks that every header shown, inline
 * or stuck on top, carries the icons that the test's map gives for its text.
 */
package com.evrera.e_health.hub;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.host.FakeServer;
import com.evrera.e_health.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import static org.junit.Assert.assertEquals;

/**
 * J12 statistics of all devices and J13 of one device, by day, week and month from the server,
 * down to the records of a day; each from the launcher against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Indexed by etype, so entry 0 is unused: 1 bike, 2 rowing machine, 3 treadmill, 4 elliptical.
     */
    private static final String[] ICONS = {null, "icon_device_bike", "icon_device_rowing_machine",
            "icon_device_treadmill", "icon_device_elliptical_machine"};
    private static final long MINUTE = 60 * 1000;

    @Test
    public void j12AllDevicesByDayWeekMonthDownToTheDaysRecords() throws Exception {
        FakeServer server = Hub.boot();
        String token = Hub.user(server);
        long noon = noon(0);
        // Today gives bike 5000 m, 1800 s, 200 kcal plus treadmill 3000 m, 1200 s, 150 kcal. That
        // sums to 50:00, 8.00km and 350. Forty days ago gives one elliptical workout.
        Hub.workout(server, token, 1, noon, 5000, 1800, 200);
        Hub.workout(server, token, 3, noon + 30 * MINUTE, 3000, 1200, 150);
        Hub.workout(server, token, 4, noon(40), 4000, 900, 120);
        Activity hub = Hub.hub();
        hub.findViewById(R.id.mStatisticsLayout).performClick();
        Activity stats = Hub.follow(hub);
        TabLayout tabs = (TabLayout) stats.findViewById(R.id.mTabLayout);
        assertEquals("Day Week Month", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());

        String today = day(noon, "MM/dd/yyyy ");
        // The day header lists the later workout's icon first (treadmill at 12:30, then bike at
        // 12:00).
        assertEquals(Arrays.asList(today + "[icon_device_treadmill, icon_device_bike] | 50:00 8.00km 350",
                day(noon(40), "MM/dd/yyyy ") + "[icon_device_elliptical_machine] | 15:00 4.00km 120"), rows(stats, 0));
        List<String> weeks = new ArrayList<>();
        // Week labels are not checked; only the part from the icons on is compared.
        for (String row : rows(stats, 1)) {
            weeks.add(row.substring(row.indexOf('[')));
        }
        assertEquals(Arrays.asList("[icon_device_treadmill, icon_device_bike] | 50:00 8.00km 350",
                "[icon_device_elliptical_machine] | 15:00 4.00km 120"), weeks);
        // Forty days back always falls in another month and another week, so each tab has two
        // rows.
        assertEquals(Arrays.asList(day(noon, "MM/yyyy ") + "[icon_device_treadmill, icon_device_bike] | 50:00 8.00km 350",
                day(noon(40), "MM/yyyy ") + "[icon_device_elliptical_machine] | 15:00 4.00km 120"), rows(stats, 2));

        // Switches back to the day tab and waits for its rows before clicking the first one.
        rows(stats, 0);
        list(stats, 0).getWrappedList().performItemClick(null, 0, 0);
        Activity records = Hub.follow(stats);
        assertEquals(day(noon, "yyyy/MM/dd"), records.getTitle());
        // Speed is distance over time: 5 km in 0.5 h gives 10.00km/h, and 3 km in 20 min gives
        // 9.00km/h.
        assertEquals(Arrays.asList("12:00:00 [icon_device_bike] | 30:00 5.00 km 200 10.00km/h",
                "12:30:00 [icon_device_treadmill] | 20:00 3.00 km 150 9.00km/h"), rows(list(records)));
    }

    @Test
    public void headersShowTheirOwnDevicesWhenTheListScrolls() throws Exception {
        FakeServer server = Hub.boot();
        String token = Hub.user(server);
        Map<String, List<String>> headers = new HashMap<>();
        // 8 workouts today, one of each device in turn, then one a day before
        for (int i = 0; i < 8; i++) {
            Hub.workout(server, token, 1 + i % 4, noon(0) + i * 10 * MINUTE, 1000, 600, 50);
            headers.put(day(noon(0) + i * 10 * MINUTE, "HH:mm:ss"), Collections.singletonList(ICONS[1 + i % 4]));
        }
        // Today's header lists each device once, latest first: i = 7 to 4 give etypes 4, 3, 2 and
        // 1.
        headers.put(day(noon(0), "MM/dd/yyyy"), Arrays.asList(ICONS[4], ICONS[3], ICONS[2], ICONS[1]));
        // Eleven earlier days give enough rows that the list has to scroll.
        for (int d = 1; d < 12; d++) {
            Hub.workout(server, token, 1 + d % 4, noon(d), 1000, 600, 50);
            headers.put(day(noon(d), "MM/dd/yyyy"), Collections.singletonList(ICONS[1 + d % 4]));
        }
        Activity hub = Hub.hub();
        hub.findViewById(R.id.mStatisticsLayout).performClick();
        Activity stats = Hub.follow(hub);
        rows(stats, 0);
        scroll(list(stats, 0), headers);
        // Back to the top, so the click opens today's records.
        list(stats, 0).setSelection(0);
        Host.idle(100);
        list(stats, 0).getWrappedList().performItemClick(null, 0, 0);
        Activity records = Hub.follow(stats);
        rows(list(records));
        scroll(list(records), headers);
    }

    @Test
    public void j13OneDeviceFromItsHomeDownToTheDaysRecords() throws Exception {
        FakeServer server = Hub.boot();
        String token = Hub.user(server);
        long noon = noon(0);
        // Only the two bike workouts count here: 7000 m in 2400 s gives 40:00, 7.00km, 250 and an
        // average of 10.50 km/h. The treadmill workout is left out.
        Hub.workout(server, token, 1, noon, 5000, 1800, 200);
        Hub.workout(server, token, 3, noon + 30 * MINUTE, 3000, 1200, 150);
        Hub.workout(server, token, 1, noon + 60 * MINUTE, 2000, 600, 50);
        Activity hub = Hub.hub();
        ((ViewPager) hub.findViewById(R.id.mViewPager)).setCurrentItem(1, false);
        hub.findViewById(R.id.mQuickEntryButton).performClick();
        Activity home = Hub.follow(hub);
        ((GridView) home.findViewById(R.id.mGridView)).performItemClick(null, 4, 0);
        Activity stats = Hub.follow(home);
        assertEquals(Collections.singletonList(day(noon, "MM/dd/yyyy ") + "| 40:00 7.00km 250 10.50"), rows(stats, 0));

        list(stats, 0).getWrappedList().performItemClick(null, 0, 0);
        Activity records = Hub.follow(stats);
        assertEquals(day(noon, "yyyy/MM/dd"), records.getTitle());
        // The one-device records screen is read as a plain ListView, with the time in
        // topTimeTextView rather than in a header.
        ListView list = (ListView) records.findViewById(R.id.mListView);
        Host.idleUntil(() -> list.getAdapter().getCount() > 0, 5000);
        Host.idle(100);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(Journey.text(list.getChildAt(i), R.id.topTimeTextView) + " " + row(list.getChildAt(i)));
        }
        // 2 km in 10 minutes gives 12.00km/h.
        assertEquals(Arrays.asList("12:00:00 30:00 5.00 km 200 10.00km/h", "13:00:00 10:00 2.00 km 50 12.00km/h"), rows);
    }

    @Test
    public void j13WeekOneThatBeginsInDecemberShowsItsOwnYear() throws Exception {
        FakeServer server = Hub.boot();
        String token = Hub.user(server);
        Calendar day = Calendar.getInstance();
        // Clearing zeroes the seconds and milliseconds, so the time is exactly 12:00 local time.
        day.clear();
        day.set(2025, Calendar.JANUARY, 2, 12, 0);
        Hub.workout(server, token, 1, day.getTimeInMillis(), 5000, 1800, 200);
        Activity hub = Hub.hub();
        ((ViewPager) hub.findViewById(R.id.mViewPager)).setCurrentItem(1, false);
        hub.findViewById(R.id.mQuickEntryButton).performClick();
        Activity home = Hub.follow(hub);
        ((GridView) home.findViewById(R.id.mGridView)).performItemClick(null, 4, 0);
        Activity stats = Hub.follow(home);
        // The week holding 2 January 2025 starts in December 2024 whether weeks begin on Sunday
        // (29th) or Monday (30th), yet its label is expected to read 01/2025.
        assertEquals(Collections.singletonList("01/2025 | 30:00 5.00km 200 10.00"), rows(stats, 1));
    }

    /**
     * Noon, the given number of days ago.
     */
    private static long noon(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar.add rolls over month and year ends, so any count of days back works.
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return calendar.getTimeInMillis();
    }

    private static String day(long millis, String pattern) {
        // Formats with the default locale and time zone, the same ones noon uses.
        return new SimpleDateFormat(pattern).format(millis);
    }

    /**
     * The list of the statistics tab, shown and filled from the server.
     */
    private static StickyListHeadersListView list(Activity stats, int tab) throws Exception {
        ((ViewPager) stats.findViewById(R.id.mViewPager)).setCurrentItem(tab, false);
        // Lets the chosen page's fragment be attached before the lookup.
        Host.idle(10);
        String[] names = {"ByDate", "ByWeek", "ByMonth"};
        for (Fragment fragment : ((FragmentActivity) stats).getSupportFragmentManager().getFragments()) {
            // The three tab fragments are told apart by ByDate, ByWeek or ByMonth in their class
            // names.
            if (fragment.getClass().getSimpleName().contains(names[tab])) {
                return (StickyListHeadersListView) fragment.getView().findViewById(R.id.mListView);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static StickyListHeadersListView list(Activity records) {
        return (StickyListHeadersListView) records.findViewById(R.id.mListView);
    }

    private static List<String> rows(Activity stats, int tab) throws Exception {
        return rows(list(stats, tab));
    }

    /**
     * The rows shown once the server answered, each after its header (text and device icons) if
     * it has one.
     */
    private static List<String> rows(final StickyListHeadersListView list) throws Exception {
        // Waits up to 5 s for the server's answer, then 100 ms more for the rows to be laid out.
        Host.idleUntil(() -> list.getAdapter().getCount() > 0, 5000);
        Host.idle(100);
        List<String> rows = new ArrayList<>();
        ViewGroup wrapped = list.getWrappedList();
        // Only the children on screen are read, not every adapter item.
        for (int i = 0; i < wrapped.getChildCount(); i++) {
            WrapperView row = (WrapperView) wrapped.getChildAt(i);
            // A row has a header only when it starts a new day or record, and that header comes
            // before its "|".
            rows.add((row.hasHeader() ? header(row.getHeader()) + " " : "") + "| " + row(row.getItem()));
        }
        return rows;
    }

    private static String header(View header) {
        View icons = header.findViewById(R.id.mSportIconLayout);
        // One-device headers have no icon layout, so only their text is used.
        return Journey.text(header, R.id.textView) + (icons == null ? "" : " " + Hub.icons(icons));
    }

    private static String row(View row) {
        String text = Journey.text(row, R.id.timeTextView) + " " + Journey.text(row, R.id.distanceTextView) + " "
                + Journey.text(row, R.id.caloriesTextView);
        View speed = row.findViewById(R.id.speedTextView);
        // The speed is added only when its view exists and is shown; it stays hidden in rows
        // covering all devices.
        return text + (speed != null && speed.isShown() ? " " + Journey.text(row, R.id.speedTextView) : "");
    }

    /**
     * Scrolls the list down row by row; every header shown, in the list and stuck on top, carries
     * the icons of its own day or record.
     */
    private static void scroll(StickyListHeadersListView list, Map<String, List<String>> icons) {
        // Selecting each adapter position in turn makes the list lay out every stretch of rows,
        // with a different header stuck on top.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            list.setSelection(position);
            Host.idle(10);
            List<View> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Every child of the list except the wrapped list is a header stuck on top.
                if (list.getChildAt(i) != list.getWrappedList()) {
                    shown.add(list.getChildAt(i));
                }
            }
            for (int i = 0; i < list.getWrappedList().getChildCount(); i++) {
                WrapperView row = (WrapperView) list.getWrappedList().getChildAt(i);
                if (row.hasHeader()) {
                    shown.add(row.getHeader());
                }
            }
            for (View header : shown) {
                String text = Journey.text(header, R.id.textView);
                // The header text is the failure message; text missing from the map gives null and
                // fails the check.
                assertEquals(text, icons.get(text), Hub.icons(header.findViewById(R.id.mSportIconLayout)));
            }
        }
    }
}
