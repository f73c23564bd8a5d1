/*
 * Drives the rowing machine's quick start, heart-rate and program modules from the launcher
 * through the real screens to SportResultActivity, with the F2Console from Machines answering on
 * the link. Each run registers a Rig.Watch at priority 1 to keep the console's last figures and
 * moves time on with Host.idle. It then compares those figures with the console's state and the
 * result screen's text. A last test recreates the setting screens, as a turn of the phone would,
 * and reads the target each passes to the workout screen.
 */
package com.evrera.e_health.bike;

import android.app.Activity;
import android.os.Looper;
import android.widget.AdapterView;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SportResultActivity;
import com.evrera.e_health.activity.modular.RowingMachineProgramStartActivity;
import com.evrera.e_health.activity.modular.RowingMachineQuickStartActivity;
import com.evrera.e_health.activity.modular.RowingMachineSportsHrcStartActivity;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.fragment.QuickStartSeekBarFragment;
import com.evrera.e_health.fragment.SelectCaloriesFragment;
import com.evrera.e_health.fragment.SelectHrcFragment;
import com.evrera.e_health.fragment.SelectTimeFragment;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.host.machines.F2Console;
import com.evrera.e_health.host.machines.Machines;
import com.evrera.e_health.view.CountDownStopwatchView;
import com.houwei.utils.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28 to J30, each from the launcher through the rowing machine's home and the real screens,
 * against the console stand-in, to the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RowingJobsTest {

    @Test
    public void j28QuickStartCountsStrokesAndRowsTheDistanceOfTheStrokeRate() throws Exception {
        Activity home = Rig.home(R.string.rowing_machine, Machines.ROWING);
        F2Console console = Machines.get(Machines.ROWING);
        // In these tests, grid position 0 is quick start, 1 opens the sports modes and 2 the
        // programs.
        Activity run = Rig.module(home, 0);
        assertTrue(run instanceof RowingMachineQuickStartActivity);
        Rig.Watch watch = new Rig.Watch(run);
        EventBus.getDefault().register(watch, 1);
        Journey.click(run, R.id.mStartButton);
        for (int i = 0; i < 3; i++) {
            // Three taps on the add button, which must leave the console at level 4 once the
            // exchange settles.
            Rig.in(run, QuickStartSeekBarFragment.class, R.id.mAddButton).performClick();
        }
        // quick taps: the levels the console reports move the bar and are not sent back to it
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, capped at 200. A level that keeps bouncing between
        // app and console then ends the loop with the looper still busy, instead of hanging the
        // test.
        for (int i = 0; i < 200 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue("the level keeps bouncing", looper.isIdle());
        // A minute of idle time before the level and the 22 strokes a minute are read.
        Host.idle(60000);
        assertEquals(4, console.getLevel());
        assertEquals("22", Journey.text(run, R.id.mSpmTextView));
        // the distance is summed up on a timer of its own, once a second of real time
        Thread.sleep(2500);
        Host.idle(500);

        Journey.click(run, R.id.mStopButton);
        Activity result = Host.follow(run);
        assertTrue(result instanceof SportResultActivity);
        SportData last = watch.last;
        // After the minute of idle, at least 22 strokes are expected, one minute's worth at 22 a
        // minute.
        assertTrue(last.getStrokes() >= 22);
        assertEquals("" + last.getStrokes(), Journey.text(result, R.id.mSportStrokesTextView));
        // each second of rowing at 22 strokes a minute adds 22 / 60 strokes of 1.6 m
        double seconds = Rig.data(result).getDistance() / (22 * 1.6 / 60 / 1000);
        assertTrue(seconds + " s", seconds >= 1 && Math.abs(seconds - Math.round(seconds)) < 1e-6);
        Rig.assertFigures(result, last, Rig.data(result).getDistance(),
                Utils.formatMinuteAndSecondToShow(last.getTimeMinute(), last.getTimeSecond()));
    }

    @Test
    public void j29HeartRateWorkoutCountsDownAndEndsOnTheResult() throws Exception {
        Activity home = Rig.home(R.string.rowing_machine, Machines.ROWING);
        F2Console console = Machines.get(Machines.ROWING);
        Activity sports = Rig.module(home, 1);
        Journey.click(sports, R.id.mHrcLayout);
        Activity setting = Host.follow(sports);
        Host.idle(100);
        // One row on the minutes wheel takes the time from 5 to 6, and one row the other way on
        // the heart-rate wheel gives 50, as the target checks below confirm.
        Rig.turn(Rig.in(setting, SelectTimeFragment.class, R.id.mSecondWheelView), 1);
        Rig.turn(Rig.in(setting, SelectHrcFragment.class, R.id.mFirstWheelView), -1);
        Journey.click(setting, R.id.mStartButton);
        Activity run = Host.follow(setting);
        assertTrue(run instanceof RowingMachineSportsHrcStartActivity);
        Host.idle(100);
        // Mode 3 is the same mode byte FramesTest sees from setHRCMode.
        assertEquals(3, console.getMode());
        CountDownStopwatchView stopwatch = (CountDownStopwatchView) run.findViewById(R.id.mStopWatchView);
        assertEquals(50, stopwatch.getThr());
        Rig.Watch watch = new Rig.Watch(run);
        EventBus.getDefault().register(watch, 1);
        Journey.click(run, R.id.mStartButton);
        // 361,000 ms is the six-minute target plus one second, enough for the countdown to reach
        // zero and the screen to hand over to the result.
        Host.idle(361000);

        Activity result = Host.follow(run);
        assertTrue(result instanceof SportResultActivity);
        // The last report the watch kept shows no time left, so the workout ended by counting down
        // to zero.
        assertEquals(0, watch.last.getTimeMinute() * 60 + watch.last.getTimeSecond());
        SportTarget target = (SportTarget) result.getIntent().getSerializableExtra("param_sport_target");
        assertEquals(6, target.getTime());
        assertEquals(50, target.getHrc());
        Rig.assertFigures(result, watch.last, Rig.data(result).getDistance(), "06:00");
    }

    @Test
    public void j30ProgramSegmentsSetTheLevelAndEndAtATarget() throws Exception {
        Activity home = Rig.home(R.string.rowing_machine, Machines.ROWING);
        F2Console console = Machines.get(Machines.ROWING);
        Activity programs = Rig.module(home, 2);
        Journey.tapRow((AdapterView<?>) programs.findViewById(R.id.mGridView), "P 5");
        Activity setting = Host.follow(programs);
        Host.idle(100);
        // Starting from the setting screen already puts the console in program mode 1 before the
        // workout screen is followed.
        Journey.click(setting, R.id.mStartButton);
        Host.idle(100);
        assertEquals(1, console.getMode());
        Activity run = Host.follow(setting);
        assertTrue(run instanceof RowingMachineProgramStartActivity);
        Rig.Watch watch = new Rig.Watch(run);
        EventBus.getDefault().register(watch, 1);

        Journey.click(run, R.id.mStartButton);
        List<Integer> levels = new ArrayList<>();
        // Each round idles 450 ms, for at most 1000 rounds (450 s), until the screen starts
        // finishing.
        for (int i = 0; i < 1000 && !run.isFinishing(); i++) {
            Host.idle(450);
            // The first two rounds are skipped, and a level is kept only when it differs from the
            // last one kept, so the list holds the distinct steps of P 5.
            if (i > 1 && (levels.isEmpty() || levels.get(levels.size() - 1) != console.getLevel())) {
                levels.add(console.getLevel());
            }
        }
        // The workout stops at the calorie target 9, which the result's target also shows.
        assertTrue(watch.last.getCalory() >= 9);
        assertEquals(Arrays.asList(2, 4, 6, 8), levels);
        Activity result = Host.follow(run);
        assertTrue(result instanceof SportResultActivity);
        assertEquals(9, ((SportTarget) result.getIntent().getSerializableExtra("param_sport_target")).getCalories());
        // Rig.elapsed turns time left into time gone: with 3:20 left of 5 minutes, 300 − 200 = 100
        // s, shown as 1 minute 40.
        Rig.assertFigures(result, watch.last, Rig.data(result).getDistance(), Rig.elapsed(5, watch.last));
    }

    /**
     * The phone turned on each setting screen (heart rate, program): the targets set after it are
     * the ones the workout gets.
     */
    @Test
    public void targetsSetAfterASettingScreenIsRecreatedAreSent() throws Exception {
        Activity home = Rig.home(R.string.rowing_machine, Machines.ROWING);
        Activity sports = Rig.module(home, 1);
        Journey.click(sports, R.id.mHrcLayout);
        // The HRC setting screen is recreated before any wheel turns, so the turns act on the new
        // instance.
        Activity setting = Rig.recreated(sports);
        Rig.turn(Rig.in(setting, SelectTimeFragment.class, R.id.mSecondWheelView), 1);
        Journey.click(setting, R.id.mStartButton);
        // One row from the least 5 minutes gives 6.
        assertEquals(6, Rig.target(setting).getTime());

        Activity programs = Rig.module(home, 2);
        Journey.tapRow((AdapterView<?>) programs.findViewById(R.id.mGridView), "P 5");
        setting = Rig.recreated(programs);
        Rig.turn(Rig.in(setting, SelectCaloriesFragment.class, R.id.mSecondWheelView), 2);
        Journey.click(setting, R.id.mStartButton);
        // Two rows on the second calorie wheel take 9 to 29, ten a row.
        assertEquals(29, Rig.target(setting).getCalories());
    }
}
