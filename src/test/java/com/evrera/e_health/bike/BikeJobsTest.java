/*
 * Runs workout journeys J22 to J25, plus one check for recreated setting screens. Each test opens
 * a machine's home with Rig.home, opens a module by its index (0 quick start, 1 sports, 2
 * programs) and drives the real screens while F2Console records the mode, state, level and incline
 * the app sends. A Rig.Watch registered on the EventBus keeps the latest sport data in watch.last,
 * which the result screen's figures are checked against. Host.idle advances the clock so timers
 * and console polling run; console state reads 0 idle, 1 running and 2 paused.
 */
package com.evrera.e_health.bike;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SportResultActivity;
import com.evrera.e_health.activity.modular.BikeProgramStartActivity;
import com.evrera.e_health.activity.modular.BikeQuickStartActivity;
import com.evrera.e_health.activity.modular.BikeSportsHrcStartActivity;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.fragment.BikeSportInformationFragment;
import com.evrera.e_health.fragment.SelectCaloriesFragment;
import com.evrera.e_health.fragment.SelectHrcFragment;
import com.evrera.e_health.fragment.SelectWattFragment;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.host.machines.F2Console;
import com.evrera.e_health.host.machines.Machines;
import com.evrera.e_health.view.CountDownStopwatchView;
import com.houwei.utils.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22 to J25, each from the launcher through the device's home and the real screens, against the
 * console stand-in, to the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BikeJobsTest {

    @Test
    public void j22QuickStartSetsLevelAndInclinePausesAndEndsOnTheResult() throws Exception {
        Activity home = Rig.home(R.string.elliptical_trainer, Machines.ELLIPTICAL);
        F2Console console = Machines.get(Machines.ELLIPTICAL);
        Activity run = Rig.module(home, 0);
        assertTrue(run instanceof BikeQuickStartActivity);
        Rig.Watch watch = new Rig.Watch(run);
        // Registered with priority 1 so the watch gets each sport event before lower-priority
        // subscribers.
        EventBus.getDefault().register(watch, 1);
        Host.idle(1000);
        // Quick start sends mode 0 as soon as the screen opens.
        assertEquals(0, console.getMode());

        Journey.click(run, R.id.mStartButton);
        Host.idle(1000);
        // Start sets the console running.
        assertEquals(1, console.getState());
        Journey.click(run, R.id.mLevelLayout);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Two taps raise the level from 1 to the 3 checked below.
        popup.getContentView().findViewById(R.id.mAddButton).performClick();
        popup.getContentView().findViewById(R.id.mAddButton).performClick();
        popup.dismiss();
        // The incline row is looked up inside the seek-bar layout.
        run.findViewById(R.id.mSeekBarLayout).findViewById(R.id.mInclineLayout).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Three taps raise the incline from 0 to 3.
        for (int i = 0; i < 3; i++) {
            popup.getContentView().findViewById(R.id.mAddButton).performClick();
        }
        popup.dismiss();
        Host.idle(1000);
        // A second of idling lets the new level and incline reach the console.
        assertEquals(3, console.getLevel());
        assertEquals(3, console.getIncline());
        assertEquals("3", Journey.text(run, R.id.mLevelValue));
        assertEquals("3", Journey.text(run, R.id.mInclineValue));

        Host.idle(30000);
        Journey.click(run, R.id.mPauseButton);
        Host.idle(1000);
        // Pausing sets state 2, and starting again returns it to 1.
        assertEquals(2, console.getState());
        Journey.click(run, R.id.mStartButton);
        Host.idle(30000);
        assertEquals(1, console.getState());

        Journey.click(run, R.id.mStopButton);
        // Stop opens the result screen, and the console returns to idle.
        Activity result = Host.follow(run);
        assertTrue(result instanceof SportResultActivity);
        Host.idle(1000);
        assertEquals(0, console.getState());
        // The result screen must show the last data received, with its minutes and seconds as the
        // time.
        Rig.assertFigures(result, watch.last, watch.last.getDistance(),
                Utils.formatMinuteAndSecondToShow(watch.last.getTimeMinute(), watch.last.getTimeSecond()));
    }

    @Test
    public void j23HeartRateWorkoutStartsByItselfCountsDownAndEndsOnTheResult() throws Exception {
        Activity home = Rig.home(R.string.bike, Machines.BIKE);
        F2Console console = Machines.get(Machines.BIKE);
        Activity sports = Rig.module(home, 1);
        Journey.click(sports, R.id.mHrcLayout);
        Activity setting = Host.follow(sports);
        Host.idle(100);
        // One step on the second wheel gives the 126 heart-rate target checked below.
        View tens = Rig.in(setting, SelectHrcFragment.class, R.id.mSecondWheelView);
        Rig.turn(tens, 1);
        Journey.click(setting, R.id.mStartButton);
        Host.idle(100);
        // Mode 3 is sent when Start is tapped on the setting screen, before the workout screen
        // opens.
        assertEquals(3, console.getMode());
        Activity run = Host.follow(setting);
        assertTrue(run instanceof BikeSportsHrcStartActivity);
        Rig.Watch watch = new Rig.Watch(run);
        EventBus.getDefault().register(watch, 1);
        // The heart-rate workout starts running within two seconds without a tap.
        Host.idle(2000);
        assertEquals(1, console.getState());
        CountDownStopwatchView stopwatch = (CountDownStopwatchView) run.findViewById(R.id.mStopWatchView);
        // Two seconds into a five-minute countdown, the stopwatch shows 4 minutes and the 126
        // target.
        assertEquals(126, stopwatch.getThr());
        assertEquals(4, stopwatch.getMinute());

        // Five minutes of idling run the countdown out, and the result screen opens by itself.
        Host.idle(300000);
        Activity result = Host.follow(run);
        assertTrue(result instanceof SportResultActivity);
        // The last data sent shows zero time remaining.
        assertEquals(0, watch.last.getTimeMinute() * 60 + watch.last.getTimeSecond());
        SportTarget target = (SportTarget) result.getIntent().getSerializableExtra("param_sport_target");
        assertEquals(126, target.getHrc());
        assertEquals(5, target.getTime());
        // The result shows the full 05:00 rather than the remaining time.
        Rig.assertFigures(result, watch.last, watch.last.getDistance(), "05:00");
    }

    @Test
    public void j24WattWorkoutHoldsTheWattsAndEndsOnTheResult() throws Exception {
        Activity home = Rig.home(R.string.bike, Machines.BIKE);
        F2Console console = Machines.get(Machines.BIKE);
        Activity sports = Rig.module(home, 1);
        Journey.click(sports, R.id.mWattLayout);
        Activity setting = Host.follow(sports);
        Host.idle(100);
        // Tapping "2" on the first wheel and "1" on the second sets the 210-watt target.
        Journey.tapText((ViewGroup) Rig.in(setting, SelectWattFragment.class, R.id.mFirstWheelView), "2");
        Journey.tapText((ViewGroup) Rig.in(setting, SelectWattFragment.class, R.id.mSecondWheelView), "1");
        Journey.click(setting, R.id.mStartButton);
        Host.idle(100);
        // The watt workout sends mode 5.
        assertEquals(5, console.getMode());
        Activity run = Host.follow(setting);
        Rig.Watch watch = new Rig.Watch(run);
        EventBus.getDefault().register(watch, 1);
        Host.idle(60000);
        assertEquals(1, console.getState());
        // After a minute the console reports the 210 watts asked for.
        assertEquals(210, watch.last.getWatt());

        // 60 s plus 241 s passes the five-minute end, so the result screen has opened.
        Host.idle(241000);
        Activity result = Host.follow(run);
        assertTrue(result instanceof SportResultActivity);
        SportTarget target = (SportTarget) result.getIntent().getSerializableExtra("param_sport_target");
        assertEquals(210, target.getWatt());
        Rig.assertFigures(result, watch.last, watch.last.getDistance(), "05:00");
    }

    @Test
    public void j25ProgramSegmentsSetTheLevelAndEndAtATarget() throws Exception {
        Activity home = Rig.home(R.string.elliptical_trainer, Machines.ELLIPTICAL);
        F2Console console = Machines.get(Machines.ELLIPTICAL);
        Activity programs = Rig.module(home, 2);
        // Opens program "P 4" from the grid.
        Journey.tapRow((AdapterView<?>) programs.findViewById(R.id.mGridView), "P 4");
        Activity setting = Host.follow(programs);
        Host.idle(100);
        // Two steps on the second calories wheel make the 29-calorie target.
        Rig.turn(Rig.in(setting, SelectCaloriesFragment.class, R.id.mSecondWheelView), 2);
        Journey.click(setting, R.id.mStartButton);
        Host.idle(100);
        // Programs send mode 1.
        assertEquals(1, console.getMode());
        Activity run = Host.follow(setting);
        assertTrue(run instanceof BikeProgramStartActivity);
        // the info page shows the incline row of a machine with incline
        View incline = Rig.in(run, BikeSportInformationFragment.class, R.id.mInclineLayout);
        assertEquals(View.VISIBLE, incline.getVisibility());
        Rig.Watch watch = new Rig.Watch(run);
        EventBus.getDefault().register(watch, 1);

        Journey.click(run, R.id.mStartButton);
        // Samples the console level every 450 ms until the workout screen finishes, for at most
        // 1000 samples; the first two are skipped and only changes are kept.
        List<Integer> levels = new ArrayList<>();
        for (int i = 0; i < 1000 && !run.isFinishing(); i++) {
            Host.idle(450);
            if (i > 1 && (levels.isEmpty() || levels.get(levels.size() - 1) != console.getLevel())) {
                levels.add(console.getLevel());
            }
        }
        SportTarget target = (SportTarget) run.getIntent().getSerializableExtra("param_sport_target");
        // The run ended at its calorie target: the last data reaches at least 29.
        assertEquals(29, target.getCalories());
        assertTrue(watch.last.getCalory() >= 29);
        // The program's segments raised the level in steps of 2, from 2 to 14.
        assertEquals(Arrays.asList(2, 4, 6, 8, 10, 12, 14), levels);
        Activity result = Host.follow(run);
        assertTrue(result instanceof SportResultActivity);
        assertEquals(29, ((SportTarget) result.getIntent().getSerializableExtra("param_sport_target")).getCalories());
        // The result's time is derived by Rig.elapsed from 5 and the last data.
        Rig.assertFigures(result, watch.last, watch.last.getDistance(), Rig.elapsed(5, watch.last));
    }

    /**
     * The phone turned on each setting screen (heart rate, watts, program): the targets set after
     * it are the ones the workout gets.
     */
    @Test
    public void targetsSetAfterASettingScreenIsRecreatedAreSent() throws Exception {
        Activity home = Rig.home(R.string.bike, Machines.BIKE);
        Activity sports = Rig.module(home, 1);
        Journey.click(sports, R.id.mHrcLayout);
        // Rig.recreated gives the setting screen after a recreation, so the target set below is
        // made on the new instance.
        Activity setting = Rig.recreated(sports);
        Rig.turn(Rig.in(setting, SelectHrcFragment.class, R.id.mSecondWheelView), 1);
        Journey.click(setting, R.id.mStartButton);
        // The target sent carries the 126 chosen after recreation.
        assertEquals(126, Rig.target(setting).getHrc());

        Journey.click(sports, R.id.mWattLayout);
        setting = Rig.recreated(sports);
        Journey.tapText((ViewGroup) Rig.in(setting, SelectWattFragment.class, R.id.mFirstWheelView), "2");
        Journey.tapText((ViewGroup) Rig.in(setting, SelectWattFragment.class, R.id.mSecondWheelView), "1");
        Journey.click(setting, R.id.mStartButton);
        // Likewise the watt screen sends the 210 chosen after recreation.
        assertEquals(210, Rig.target(setting).getWatt());

        Activity programs = Rig.module(home, 2);
        Journey.tapRow((AdapterView<?>) programs.findViewById(R.id.mGridView), "P 4");
        setting = Rig.recreated(programs);
        Rig.turn(Rig.in(setting, SelectCaloriesFragment.class, R.id.mSecondWheelView), 2);
        Journey.click(setting, R.id.mStartButton);
        // The program setting screen sends the 29 calories chosen after recreation.
        assertEquals(29, Rig.target(setting).getCalories());
    }

}
