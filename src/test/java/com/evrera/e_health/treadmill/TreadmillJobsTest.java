package com.evrera.e_health.treadmill;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.MainActivity;
import com.evrera.e_health.activity.SportResultActivity;
import com.evrera.e_health.activity.modular.TreadmillErrorActivity;
import com.evrera.e_health.activity.modular.TreadmillSportsRecoveryEndActivity;
import com.evrera.e_health.activity.modular.TreadmillStartActivity;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.host.machines.TreadmillMachine;
import com.evrera.e_health.view.CustomModuleView;
import com.evrera.e_health.view.QuickStartStopwatchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static com.evrera.e_health.Journey.text;
import static com.evrera.e_health.treadmill.Phone.dialog;
import static com.evrera.e_health.treadmill.Phone.digit;
import static com.evrera.e_health.treadmill.Phone.press;
import static com.evrera.e_health.treadmill.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14 to J19, each from the launcher through the real screens against the stand-in treadmill.
 */
@RunWith(RobolectricTestRunner.class)
public class TreadmillJobsTest {

    @Test
    public void j14QuickStartCountdownDialogsPagesStopResultAndASecondRun() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        TreadmillMachine machine = phone.machine();
        Activity quick = phone.open(R.string.quick_start_capital);
        // The idle lets the quick-start screen settle before Start.
        Phone.idle(1000);
        phone.click(R.id.mStartButton);
        // The countdown dialog shows 3 at once, 2 about a second later, 0 after about three
        // seconds, and closes after about five. Only then does the machine reach state 3.
        assertEquals("3", shown(R.id.mCountDownText));
        Phone.idle(1100);
        assertEquals("2", shown(R.id.mCountDownText));
        Phone.idle(2000);
        assertEquals("0", shown(R.id.mCountDownText));
        Phone.idle(2000);
        assertNull(dialog(R.id.mCountDownText));
        assertEquals(3, machine.getState());

        phone.click(R.id.mSpeedButton);
        press(R.id.mSpeed12Btn);
        Phone.idle(600);
        assertEquals(12.0, machine.getSpeed(), 1e-9);
        for (int i = 0; i < 50; i++) {
            press(R.id.mSpeedAddBtn);
        }
        assertEquals("16.0", shown(R.id.mSpeedValue));
        Phone.idle(600);
        assertEquals(16.0, machine.getSpeed(), 1e-9);
        // Tapping the dialog's own layout closes it, and the incline dialog is then opened from
        // the run screen.
        press(R.id.mSpeedAdjustLayout);
        phone.click(R.id.mInclineButton);
        for (int i = 0; i < 15; i++) {
            press(R.id.mInclineAddBtn);
        }
        // Fifteen presses show 12 and one minus press leaves 11, which the machine holds once the
        // dialog has closed and the clock has run.
        assertEquals("12", shown(R.id.mInclineValue));
        press(R.id.mInclineMinusBtn);
        press(R.id.mInclineAdjustLayout);
        Phone.idle(600);
        assertEquals(11, machine.getIncline());

        phone.click(R.id.mPauseButton);
        Phone.idle(1000);
        assertEquals(4, machine.getState());
        assertEquals(View.VISIBLE, quick.findViewById(R.id.mStartButton).getVisibility());
        phone.click(R.id.mStartButton);
        // Resuming after a pause shows no countdown dialog; the machine is back in state 3 within
        // the next idle.
        assertNull(dialog(R.id.mCountDownText));
        Phone.idle(60000);
        assertEquals(3, machine.getState());

        QuickStartStopwatchView watch = (QuickStartStopwatchView) quick.findViewById(R.id.mStopWatchView);
        String time = text(quick, R.id.mTimeTextView);
        assertEquals(String.format("%02d:%02d", watch.getMinute(), watch.getSecond()), time);
        // The earlier countdown and settling time plus one minute put the stopwatch past 01:00 and
        // below 02:00.
        assertTrue(time, time.startsWith("01:"));
        assertEquals("16.0", text(quick, R.id.mSpeedText));
        assertEquals("11", text(quick, R.id.mInclineTextView));
        assertEquals(quick.getString(R.string.laps) + "0", text(quick, R.id.mTextLaps));
        String distance = text(quick, R.id.mLengthTextView);
        String kcal = text(quick, R.id.mCalTextView);
        View chart = quick.findViewById(R.id.mBarAndLineView);
        // The chart's maps, read by reflection, hold the speed 16 and the incline 11 under key 2.
        assertEquals(16, (int) ReflectionHelpers.<Map<Integer, Integer>>getField(chart, "barMap").get(2));
        assertEquals(11, (int) ReflectionHelpers.<Map<Integer, Integer>>getField(chart, "lineMap").get(2));

        phone.click(R.id.mStopButton);
        Activity result = phone.next();
        assertTrue(result instanceof SportResultActivity);
        // Stop opens the report and puts the machine in state 1.
        assertEquals(1, machine.getState());
        assertEquals(time, text(result, R.id.mSportTimeTextView));
        assertEquals(distance, text(result, R.id.mSportLengthTextView));
        assertEquals(kcal, text(result, R.id.mSportKCalTextView));

        phone.click(R.id.mHomeButton);
        // Home reaches the MainActivity already in Phone's stack through CLEAR_TOP, so the second
        // quick start is opened from the same home.
        assertTrue(phone.next() instanceof MainActivity);
        Activity again = phone.open(R.string.quick_start_capital);
        Phone.idle(1000);
        phone.click(R.id.mStartButton);
        Phone.idle(10000);
        assertEquals(3, machine.getState());
        // Ten seconds after the second Start, including its countdown, the clock reads between
        // 00:01 and 00:09. It starts from zero and does not continue the first run's time.
        assertTrue(text(again, R.id.mTimeTextView), text(again, R.id.mTimeTextView).matches("00:0[1-9]"));
    }

    /**
     * On a phone with animations on, the chart's endless flashing ends with its screen. Robolectric
     * stops an endless animator after one repeat, so the screen closes as soon as it flashes.
     */
    @Test
    public void j14ChartStopsFlashingOnceItsScreenIsGone() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        Activity quick = phone.open(R.string.quick_start_capital);
        Phone.idle(1000);
        phone.click(R.id.mStartButton);
        ValueAnimator.setDurationScale(1f);
        View chart = quick.findViewById(R.id.mBarAndLineView);
        // Waits up to 10 s of clock for the chart to create its animator, which it does once the
        // run is under way.
        for (int i = 0; i < 1000 && ReflectionHelpers.getField(chart, "animator") == null; i++) {
            Phone.idle(10);
        }
        ValueAnimator flashing = ReflectionHelpers.getField(chart, "animator");
        assertTrue(flashing.isRunning());
        phone.click(R.id.mStopButton);
        phone.next();
        phone.click(R.id.mHomeButton);
        phone.next();
        assertFalse(flashing.isRunning());
    }

    /**
     * Start and Stop before the machine's first report: the session still ends, at zero.
     */
    @Test
    public void j14StopBeforeAnyReportStillOpensTheResult() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.open(R.string.quick_start_capital);
        // No idle comes between Start and Stop, so no machine report has arrived before Stop.
        phone.click(R.id.mStartButton);
        phone.click(R.id.mStopButton);
        Activity result = phone.next();
        assertTrue(result instanceof SportResultActivity);
        assertEquals("00:00", text(result, R.id.mSportTimeTextView));
    }

    @Test
    public void j15TimeTargetCountsDownAndEndsAtItAQuickStartAfterRunsFree() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        TreadmillMachine machine = phone.machine();
        phone.open(R.string.sports);
        phone.open(R.string.time_capital);
        // Dragging this wheel leaves 5 selected, which becomes the target of 5 minutes checked on
        // the report.
        phone.spin(R.id.mSecondWheelView, 3);
        assertEquals(5, phone.digit(R.id.mSecondWheelView));
        phone.click(R.id.mStartButton);
        Activity run = phone.next();
        assertTrue(run instanceof TreadmillStartActivity);
        long t0 = System.currentTimeMillis();
        // Once the countdown is over, the time target puts the machine in mode 2 and state 3.
        Phone.idle(3000);
        assertEquals(2, machine.getMode());
        assertEquals(3, machine.getState());
        Phone.idle(60000);
        // The run screen counts down from the 5 minute target, so after a further minute it shows
        // a time left in the third minute.
        assertTrue(text(run, R.id.mTimeTextView), text(run, R.id.mTimeTextView).startsWith("03:"));
        // 3 s + 60 s + 242 s = 305 s of clock, which covers the countdown plus the 5 minutes, so
        // the run ends by itself and starts the report.
        Phone.idle(242000);
        Activity result = phone.next();
        assertTrue(result instanceof SportResultActivity);
        assertEquals("05:00", text(result, R.id.mSportTimeTextView));
        SportTarget target = (SportTarget) result.getIntent().getSerializableExtra("param_sport_target");
        assertEquals(5, target.getTime());
        SportData data = (SportData) result.getIntent().getSerializableExtra("param_sport_data");
        // The data extra carries a start time no earlier than the moment before the run and an end
        // time after it.
        assertTrue(data.getStartTime() >= t0 && data.getEndTime() > data.getStartTime());

        phone.click(R.id.mHomeButton);
        phone.next();
        Activity quick = phone.open(R.string.quick_start_capital);
        Phone.idle(1000);
        phone.click(R.id.mStartButton);
        Phone.idle(10000);
        assertEquals(3, machine.getState());
        // A quick start after a target run counts up from 00:, not down from the old target.
        assertTrue(text(quick, R.id.mTimeTextView), text(quick, R.id.mTimeTextView).startsWith("00:"));
    }

    /**
     * Time and distance screens recreated (as on rotation): Start reads the wheels shown.
     */
    @Test
    public void j15TargetScreensRecreatedStartWithTheirWheels() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.open(R.string.sports);
        phone.open(R.string.time_capital);
        // The wheel is spun after recreation, so Start must read the wheel of the rebuilt screen,
        // not a value kept from before.
        phone.recreate();
        phone.spin(R.id.mSecondWheelView, 7);
        int time = phone.digit(R.id.mSecondWheelView);
        phone.click(R.id.mStartButton);
        assertEquals(time, ((SportTarget) phone.next().getIntent().getSerializableExtra("param_sport_target")).getTime());
        // Back closes the run screen and resumes the target list, from which the distance screen
        // is opened the same way.
        phone.back();
        phone.open(R.string.distance_capital);
        phone.recreate();
        phone.spin(R.id.mSecondWheelView, 3);
        int distance = phone.digit(R.id.mSecondWheelView);
        phone.click(R.id.mStartButton);
        assertEquals(distance, ((SportTarget) phone.next().getIntent().getSerializableExtra("param_sport_target")).getDistance());
    }

    /**
     * Leaving a target run during its 3-2-1 (the first back closes the countdown, the second asks)
     * ends the countdown with the screen.
     */
    @Test
    public void j15LeavingDuringTheCountdownEndsIt() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.open(R.string.sports);
        phone.open(R.string.time_capital);
        phone.spin(R.id.mSecondWheelView, 3);
        phone.click(R.id.mStartButton);
        Activity run = phone.next();
        // Waits up to 5 s of clock for the countdown dialog to appear.
        for (int i = 0; i < 50 && dialog(R.id.mCountDownText) == null; i++) {
            Phone.idle(100);
        }
        dialog(R.id.mCountDownText).onBackPressed();
        phone.back();
        // The second back asks for confirmation. OK finishes the screen, and closeFinished then
        // pops it and resumes the list below.
        Journey.ok(Journey.dialog());
        Phone.idle(100);
        phone.closeFinished();
        int count = ReflectionHelpers.getField(run, "count_down");
        Phone.idle(5000);
        // The count_down field, read by reflection, keeps its value over 5 s more of clock, so the
        // countdown has not gone on after the screen closed.
        assertEquals(count, (int) ReflectionHelpers.getField(run, "count_down"));
    }

    @Test
    public void j15DistanceTargetEndsAtIt() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.open(R.string.sports);
        phone.open(R.string.distance_capital);
        phone.spin(R.id.mSecondWheelView, 0);
        // Dragging to the first row leaves 1 selected, a 1 km target.
        assertEquals(1, phone.digit(R.id.mSecondWheelView));
        phone.click(R.id.mStartButton);
        Activity run = phone.next();
        Phone.idle(3000);
        assertEquals(2, phone.machine().getMode());
        phone.click(R.id.mSpeedButton);
        press(R.id.mSpeed12Btn);
        press(R.id.mSpeedAdjustLayout);
        Phone.idle(150000);
        // At 12 km/h, 150 s covers 12 × 150 / 3600 = 0.50 km.
        assertEquals("0.50", text(run, R.id.mLengthTextView));
        // 152 s more brings the total past the 300 s that 1 km takes at 12 km/h, so the run ends
        // at its target.
        Phone.idle(152000);
        Activity result = phone.next();
        assertTrue(result instanceof SportResultActivity);
        assertEquals("1.00", text(result, R.id.mSportLengthTextView));
        assertEquals(1, ((SportTarget) result.getIntent().getSerializableExtra("param_sport_target")).getDistance());
    }

    @Test
    public void j15CaloriesTargetEndsAtIt() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.open(R.string.sports);
        phone.open(R.string.calories_capital);
        phone.spin(R.id.mThirdWheelView, 5);
        // This drag leaves 9 on the third wheel. The two spins that follow set the wheels to 1 and
        // 0, a target of 10 kcal.
        assertEquals(9, phone.digit(R.id.mThirdWheelView));
        phone.spin(R.id.mSecondWheelView, 1);
        phone.spin(R.id.mThirdWheelView, 0);
        phone.click(R.id.mStartButton);
        Activity run = phone.next();
        Phone.idle(3000);
        assertEquals(2, phone.machine().getMode());
        phone.click(R.id.mSpeedButton);
        press(R.id.mSpeed12Btn);
        press(R.id.mSpeedAdjustLayout);
        Phone.idle(20000);
        int left = Integer.parseInt(text(run, R.id.mCalTextView));
        // The run screen shows the calories still to burn, which after 20 s at 12 km/h is between
        // 1 and 9.
        assertTrue("" + left, left > 0 && left < 10);
        Phone.idle(40000);
        Activity result = phone.next();
        assertTrue(result instanceof SportResultActivity);
        assertEquals("10", text(result, R.id.mSportKCalTextView));
        assertEquals(10, ((SportTarget) result.getIntent().getSerializableExtra("param_sport_target")).getCalories());
    }

    @Test
    public void j15HeartRateTargetChecksThenRunsItsTime() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.open(R.string.sports);
        phone.open(R.string.hrc_capital);
        phone.spin(0, R.id.mFirstWheelView, 2);
        phone.spin(0, R.id.mSecondWheelView, 3);
        phone.click(R.id.mStartButton);
        // The first Start stays on this screen and sets the page's wheels to 0 and 5, replacing
        // the 2 and 3 dragged in. The wheels are then set again before Start is pressed a second
        // time.
        assertEquals(0, digit(phone.page(0), R.id.mFirstWheelView));
        assertEquals(5, digit(phone.page(0), R.id.mSecondWheelView));
        // Wheels on the first page give the heart-rate target of 120, and those on the second page
        // give the 6 minute time.
        phone.spin(0, R.id.mFirstWheelView, 1);
        phone.spin(0, R.id.mSecondWheelView, 2);
        phone.spin(1, R.id.mFirstWheelView, 0);
        phone.spin(1, R.id.mSecondWheelView, 6);
        phone.click(R.id.mStartButton);
        Activity run = phone.next();
        Phone.idle(3000);
        assertEquals(3, phone.machine().getMode());
        assertEquals(3, phone.machine().getState());
        // 3 s + 358 s = 361 s covers the countdown and the 6 minutes, after which the report opens
        // showing 06:00.
        Phone.idle(358000);
        Activity result = phone.next();
        assertTrue(result instanceof SportResultActivity);
        assertEquals("06:00", text(result, R.id.mSportTimeTextView));
        SportTarget target = (SportTarget) result.getIntent().getSerializableExtra("param_sport_target");
        assertEquals(120, target.getHrc());
        assertEquals(6, target.getTime());
    }

    @Test
    public void j16ProgramSendsItsSegmentsToTheMachine() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        TreadmillMachine machine = phone.machine();
        phone.open(R.string.program);
        phone.open("P 12");
        phone.click(R.id.mStartButton);
        Activity run = phone.next();
        // Program P 12's twenty segments, as speed/incline pairs, which the machine must run in
        // this order.
        int[] speeds = {2, 5, 8, 10, 7, 7, 10, 10, 7, 7, 10, 10, 6, 6, 9, 9, 5, 5, 4, 3};
        int[] inclines = {2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4};
        assertEquals(segments(machine), segments(speeds, inclines));
        assertEquals(1, machine.getMode());
        // segments() has already run the clock through the whole program, so this idle only lets
        // the report start.
        Phone.idle(3000);
        Activity result = phone.next();
        assertTrue(result instanceof SportResultActivity);
        assertEquals("05:00", text(result, R.id.mSportTimeTextView));
    }

    @Test
    public void j17PersonalProgramRunsTheBarsDrawn() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        TreadmillMachine machine = phone.machine();
        phone.open(R.string.sports);
        phone.open(R.string.personal);
        int[] speeds = new int[20];
        int[] inclines = new int[20];
        for (int i = 0; i < 20; i++) {
            // Values cycle so that neighbouring bars differ: speeds run 16 down to 9 and then
            // repeat, inclines run 12 down to 6 and then repeat.
            speeds[i] = 16 - i % 8;
            inclines[i] = 12 - i % 7;
        }
        CustomModuleView bars = (CustomModuleView) phone.top().findViewById(R.id.customModuleView);
        Phone.draw(bars, speeds);
        // Switching the view to incline makes the second set of bars draw inclines rather than
        // speeds.
        phone.page(0).findViewById(R.id.mInclineButton).performClick();
        Phone.draw(bars, inclines);
        phone.click(R.id.mStartButton);
        phone.next();
        assertEquals(segments(machine), segments(speeds, inclines));
        Phone.idle(3000);
        Activity result = phone.next();
        assertTrue(result instanceof SportResultActivity);
        // A personal program is sent with a 5 minute time target, the length of its twenty 15 s
        // segments.
        assertEquals(5, ((SportTarget) result.getIntent().getSerializableExtra("param_sport_target")).getTime());
    }

    @Test
    public void j18RecoveryAfterARunGradesTheHeartRateDrop() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.open(R.string.quick_start_capital);
        Phone.idle(1000);
        phone.click(R.id.mStartButton);
        Phone.idle(5000);
        phone.click(R.id.mSpeedButton);
        press(R.id.mSpeed12Btn);
        press(R.id.mSpeedAdjustLayout);
        Phone.idle(1000);
        phone.click(R.id.mInclineButton);
        press(R.id.mIncline12Btn);
        press(R.id.mInclineAdjustLayout);
        Phone.idle(100000);
        phone.click(R.id.mStopButton);
        phone.next();
        phone.click(R.id.mHomeButton);
        phone.next();
        phone.open(R.string.sports);
        Activity recovery = phone.open(R.string.recovery);
        Phone.idle(1000);
        int before = Integer.parseInt(text(recovery, R.id.mRecoveryHeartRate));
        assertTrue("" + before, before > 155);
        phone.click(R.id.mStartButton);
        Phone.idle(30000);
        assertEquals("00:30", text(recovery, R.id.mRecoveryTimeCount));
        // After 30 s of recovery, the rate must have fallen by more than 25.
        assertTrue(Integer.parseInt(text(recovery, R.id.mRecoveryHeartRate)) < before - 25);
        // 31.5 s more takes the recovery past its end, so the end screen opens and shows the grade
        // computed from the drop.
        Phone.idle(31500);
        Activity end = phone.next();
        assertTrue(end instanceof TreadmillSportsRecoveryEndActivity);
        assertEquals("F4", text(end, R.id.mRecoveryResultLevel));
    }

    @Test
    public void j19FaultScreenShowsTheCodeAndDataClosesIt() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        TreadmillMachine machine = phone.machine();
        Activity quick = phone.open(R.string.quick_start_capital);
        Phone.idle(1000);
        phone.click(R.id.mStartButton);
        Phone.idle(6000);
        // Error code 6 on the machine opens the error screen within the next second of clock, over
        // the quick-start screen, which is left showing its Start button.
        machine.setError(6);
        Phone.idle(1000);
        Activity error = phone.next();
        assertTrue(error instanceof TreadmillErrorActivity);
        assertEquals(R.drawable.img_tm_err_6,
                shadowOf(((ImageView) error.findViewById(R.id.mErrorImage)).getDrawable()).getCreatedFromResId());
        assertEquals("E6 Under-voltage Protection", text(error, R.id.mErrorTitleText));
        assertEquals("Check whether machine is under voltage or the power tube breakdown.", text(error, R.id.mErrorSolutionText));
        assertEquals(View.VISIBLE, quick.findViewById(R.id.mStartButton).getVisibility());
        // A new code updates the error screen already open instead of stacking a new one.
        machine.setError(2);
        Phone.idle(1000);
        assertEquals("E2 Overloading", text(error, R.id.mErrorTitleText));
        machine.setError(0);
        Phone.idle(1000);
        // Clearing the error makes the error screen finish itself. closeFinished pops it and
        // resumes the same quick-start screen, where Start runs again.
        assertTrue(phone.closeFinished() == quick);
        phone.click(R.id.mStartButton);
        Phone.idle(1000);
        assertEquals(3, machine.getState());
    }

    /**
     * Writes the expected pairs in the same "speed/incline " form as the machine reading, so the
     * two compare as strings and a mismatch shows both sequences.
     */
    private static String segments(int[] speeds, int[] inclines) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < speeds.length; i++) {
            out.append(speeds[i]).append('/').append(inclines[i]).append(' ');
        }
        return out.toString();
    }

    /**
     * Waits for the machine to start, then reads its speed and incline in the middle of each of
     * the 20 segments of a 5 min run (15 s each).
     */
    private static String segments(TreadmillMachine machine) {
        // Waits up to 10 s of clock for the machine to reach state 3 before any timing is counted.
        for (int i = 0; i < 100 && machine.getState() != 3; i++) {
            Phone.idle(100);
        }
        StringBuilder out = new StringBuilder();
        // Half a segment first, so that each reading falls 7.5 s into its segment, away from the
        // changes at the segment edges.
        Phone.idle(7500);
        for (int i = 0; i < 20; i++) {
            // Speed is cast to int to match the whole-number speeds given to the program.
            out.append((int) machine.getSpeed()).append('/').append(machine.getIncline()).append(' ');
            Phone.idle(15000);
        }
        return out.toString();
    }
}
