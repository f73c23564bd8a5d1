/*
 * Tests the report screen opened when a workout ends, and the scores and upload conversions behind
 * it. One test drives a bike run through the real screens against the fake server. The others open
 * the report directly from a chosen device, target and data, or call the scoring and upload code
 * on their own. Upload and query results are read from the sport-data events that
 * ResultFlow.Events records, with ResultFlow.until running the clock until the expected events
 * arrive.
 */
package com.evrera.e_health.result;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.MainActivity;
import com.evrera.e_health.activity.SportResultActivity;
import com.evrera.e_health.biz.SportDataBizImpl;
import com.evrera.e_health.biz.UserInfoBizImpl;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportDataCount;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.entity.device.Bike;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.entity.device.EllipticalTrainer;
import com.evrera.e_health.entity.device.RaceBike;
import com.evrera.e_health.entity.device.RowingMachine;
import com.evrera.e_health.entity.device.Treadmill;
import com.evrera.e_health.event.SportDataEvent;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.host.machines.Machines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.evrera.e_health.Journey.text;
import static com.evrera.e_health.result.ResultFlow.medals;
import static com.evrera.e_health.result.ResultFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 15: the report of a finished workout (score, figures, upload, share, home), and the
 * scores and upload conversions it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SportResultJobTest {

    @Test
    public void bikeWorkoutIsScoredUploadedSharedAndGoesHome() throws Exception {
        // A registered user must exist on the server so that the login below gets a real user id
        // and the upload is accepted.
        ResultFlow.boot();
        Activity hub = Journey.logIn(Journey.start(), ResultFlow.EMAIL);
        Activity main = Journey.connect(hub, hub.getString(R.string.bike), Machines.BIKE);
        Journey.tapRow((GridView) main.findViewById(R.id.mGridView), main.getString(R.string.quick_start_capital));
        Activity ride = Host.follow(main);
        ride.findViewById(R.id.mStartButton).performClick();
        // One minute of clock passes on the ride screen, so time, distance and calories are
        // non-zero when they are read.
        Host.idle(60000);
        String time = text(ride, R.id.mTimeTextView);
        String distance = text(ride, R.id.mLengthTextView);
        String kcal = text(ride, R.id.mCalTextView);
        // The recorder is registered just before Stop, so it holds only the events that stopping
        // causes, starting with the upload.
        ResultFlow.Events events = new ResultFlow.Events();
        ride.findViewById(R.id.mStopButton).performClick();
        Activity result = Host.follow(ride);

        // Under 5 km a bike earns one medal.
        assertEquals(1, medals(result));
        // The report must repeat exactly the figures the ride screen showed just before Stop, as
        // the same strings.
        assertEquals(time, text(result, R.id.mSportTimeTextView));
        assertEquals(distance, text(result, R.id.mSportLengthTextView));
        assertEquals(kcal, text(result, R.id.mSportKCalTextView));
        assertEquals(text(ride, R.id.mBpmTextView), text(result, R.id.mSportBmpTextView));
        // The ride time is shown as "mm:ss"; for example "01:00" gives 60 seconds. This is the
        // unit that both the speed and the uploaded sport time use.
        int seconds = Integer.parseInt(time.split(":")[0]) * 60 + Integer.parseInt(time.split(":")[1]);
        // Speed is km per hour, worked out from km and seconds. For example, 0.50 km over 60 s
        // gives 0.50 × 3600 / 60 = 30.00.
        assertEquals(String.format("%.2f", Double.parseDouble(distance) * 3600 / seconds),
                text(result, R.id.mSportSpeedTextView));
        // The name shown is the registered user's name, as the server returns it to the logged-in
        // phone.
        assertEquals("Rita", text(result, R.id.mUserNameTextView));

        // The upload goes over HTTP in real time, so the clock is run until its answer has been
        // posted.
        until(() -> !events.data.isEmpty());
        assertEquals(SportDataEvent.ACTION_UPLOAD_SPORT_DATA_SUCCESS, events.data.get(0).action);
        // The daily totals are fetched from the server after the upload has succeeded, so they
        // include this ride.
        SportDataBizImpl.getInstance().querySportDataCountByDate(null, 0);
        until(() -> !events.counts.isEmpty());
        List<SportDataCount> days = events.counts.get(0).sportDataCountList;
        // There is one day with one session, so every total below comes from this single ride.
        assertEquals(1, days.size());
        assertEquals(1, days.get(0).getScount());
        assertEquals(1, days.get(0).getEtype());
        // The server keeps distance in metres; for example, a display of "0.50" km becomes 500.
        assertEquals(Math.round(Double.parseDouble(distance) * 1000), days.get(0).getDistance());
        assertEquals(seconds, days.get(0).getSportTime());
        assertEquals(Integer.parseInt(kcal), days.get(0).getCalories());

        // Sharing shows a progress dialog first. The idle lets the share callback run, and it then
        // shows the toast text and closes the dialog.
        result.findViewById(R.id.btn_share_facebook).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.idle(0);
        assertEquals("成功了", Journey.toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        result.findViewById(R.id.mHomeButton).performClick();
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home must go back to the MainActivity already in the task instead of stacking a new one,
        // so both flags must be set and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        // The main screen is still alive, which is what CLEAR_TOP brings back to.
        assertFalse(main.isFinishing());
    }

    /**
     * The treadmill's and the rowing machine's own figures; a visitor's workout is not uploaded.
     */
    @Test
    public void visitorReportsShowTreadmillAndRowingFiguresAndUploadNothing() throws Exception {
        // No one logs in here, so every report below belongs to a visitor.
        ResultFlow.boot();
        ResultFlow.Events events = new ResultFlow.Events();

        // A treadmill run of 2.5 km in 12:30, which is 750 s. Its speed is 2.5 × 3600 / 750 =
        // 12.00, and its 150 kcal falls in the treadmill's fifth calorie band (126 to 185), which
        // gives 5 medals.
        SportData run = data(12, 30, 2.5, 150);
        run.setPace(60);
        run.setPaceFrequency(120);
        Activity treadmill = report(Treadmill.createDefaultDevice(), null, run);
        assertEquals(5, medals(treadmill));
        assertEquals("12:30", text(treadmill, R.id.mSportTimeTextView));
        assertEquals("2.50", text(treadmill, R.id.mSportLengthTextView));
        assertEquals("150", text(treadmill, R.id.mSportKCalTextView));
        assertEquals("60", text(treadmill, R.id.mPaceTextView));
        assertEquals("120", text(treadmill, R.id.mPaceFrequencyTextView));
        assertEquals("12.00", text(treadmill, R.id.mSportSpeedTextView));

        // A 10 minute target stopped with 7:00 left: 3:00 rowed.
        SportTarget tenMinutes = new SportTarget();
        tenMinutes.setTime(10);
        // With a target, the time in the data is the time left. Rowed distance 12.3 km falls in
        // the third band of 5 km (10 to 15), which gives 3 medals.
        SportData row = data(7, 0, 12.3, 40);
        row.setBmp(110);
        row.setStrokes(90);
        Activity rowing = report(RowingMachine.createDefaultDevice(), tenMinutes, row);
        assertEquals(3, medals(rowing));
        assertEquals("03:00", text(rowing, R.id.mSportTimeTextView));
        assertEquals("12.30", text(rowing, R.id.mSportLengthTextView));
        assertEquals("40", text(rowing, R.id.mSportKCalTextView));
        assertEquals("110", text(rowing, R.id.mSportBmpTextView));
        assertEquals("90", text(rowing, R.id.mSportStrokesTextView));
        // The treadmill and the bike, stopped on a whole minute of the same target, show 3:00 too.
        assertEquals("03:00", text(report(Treadmill.createDefaultDevice(), tenMinutes, data(7, 0, 1, 40)), R.id.mSportTimeTextView));
        assertEquals("03:00", text(report(Bike.createDefaultDevice(), tenMinutes, data(7, 0, 1, 40)), R.id.mSportTimeTextView));

        // An upload would be answered within a moment (as "token invalid" for a visitor).
        for (int i = 0; i < 20; i++) {
            // Each pass sleeps 50 ms of real time and runs 100 ms of clock, about 1 s of real time
            // in all, so an upload answer would have come in before the check.
            Thread.sleep(50);
            Host.idle(100);
        }
        assertTrue(events.data.isEmpty());
    }

    @Test
    public void scoresFollowEachDevicesRule() {
        // Bikes, ellipticals and rowing machines score by distance in bands of 5, bounds inclusive.
        for (Device device : new Device[]{new Bike(), new RaceBike(), new EllipticalTrainer(), new RowingMachine()}) {
            // Null data scores zero rather than failing.
            assertEquals(0, device.calSportScore(null, null));
            assertEquals(1, device.calSportScore(data(0, 0, 5, 0), null));
            // 5 km still gives 1 and 5.01 gives 2, so each band's upper bound belongs to the lower
            // band.
            assertEquals(2, device.calSportScore(data(0, 0, 5.01, 0), null));
            assertEquals(4, device.calSportScore(data(0, 0, 20, 0), null));
            assertEquals(5, device.calSportScore(data(0, 0, 25, 0), null));
            assertEquals(6, device.calSportScore(data(0, 0, 25.01, 0), null));
        }
        // A treadmill scores by calories: up to 25, 65, 95, 125, 185, then more.
        Treadmill treadmill = new Treadmill();
        assertEquals(0, treadmill.calSportScore(null, null));
        // The same inclusive bounds apply to calories: 25 gives 1 and 26 gives 2.
        assertEquals(1, treadmill.calSportScore(data(0, 0, 0, 25), null));
        assertEquals(2, treadmill.calSportScore(data(0, 0, 0, 26), null));
        assertEquals(3, treadmill.calSportScore(data(0, 0, 0, 95), null));
        assertEquals(4, treadmill.calSportScore(data(0, 0, 0, 96), null));
        assertEquals(5, treadmill.calSportScore(data(0, 0, 0, 185), null));
        assertEquals(6, treadmill.calSportScore(data(0, 0, 0, 186), null));
    }

    /**
     * Distance goes up in metres, the time in seconds (with a time target: the target less the
     * time left), and a rowing machine's strokes go in the speed.
     */
    @Test
    public void uploadConvertsDistanceTimeAndRowingStrokes() throws Exception {
        ResultFlow.boot();
        final UserInfoBizImpl users = UserInfoBizImpl.getInstance();
        // Uploads need a logged-in user, and the user id is checked on the saved records at the
        // end.
        users.login(ResultFlow.EMAIL, ResultFlow.PASSWORD);
        until(users::isLogin);
        ResultFlow.Events events = new ResultFlow.Events();
        SportDataBizImpl sport = SportDataBizImpl.getInstance();
        SportTarget thirtyMinutes = new SportTarget();
        thirtyMinutes.setTime(30);
        // The three workouts get start times one millisecond apart, so the query returns them as
        // three separate records in upload order.
        long start = System.currentTimeMillis();

        SportData ride = data(12, 30, 8.03, 100);
        ride.setSpeed(23.4);
        ride.setStartTime(start);
        // The bike has no target, so its time is taken as it stands: 12:30 becomes 750 s, and 8.03
        // km becomes 8030 m.
        sport.uploadSportData(new Bike(), ride, null);
        SportData row = data(12, 30, 1.5, 50);
        row.setStrokes(300);
        row.setStartTime(start + 1);
        // Thirty-minute target with 12:30 left, so 1800 − 750 = 1050 s, which is 17:30. The 300
        // strokes are expected to arrive in the speed field.
        sport.uploadSportData(new RowingMachine(), row, thirtyMinutes);
        SportData run = data(12, 0, 2, 80);
        run.setStartTime(start + 2);
        // Treadmill with the same target and 12:00 left: 1800 − 720 = 1080 s, which is 18:00.
        sport.uploadSportData(new Treadmill(), run, thirtyMinutes);
        // The three uploads post one event each. The query below adds a fourth, whose list holds
        // the saved records.
        until(() -> events.data.size() == 3);

        sport.querySportDataByDate(null, "" + start, 1);
        until(() -> events.data.size() == 4);
        List<SportData> saved = events.data.get(3).sportDataList;
        assertEquals(3, saved.size());
        assertEquals(8030, saved.get(0).getDistance(), 0);
        assertEquals(750, saved.get(0).getSportTime());
        assertEquals(23.4, saved.get(0).getSpeed(), 0);
        assertEquals(1, saved.get(0).getEtype());
        assertEquals(1500, saved.get(1).getDistance(), 0);
        assertEquals(17 * 60 + 30, saved.get(1).getSportTime());
        assertEquals(300, saved.get(1).getSpeed(), 0);
        assertEquals(2, saved.get(1).getEtype());
        assertEquals(18 * 60, saved.get(2).getSportTime());
        assertEquals(3, saved.get(2).getEtype());
        assertEquals(users.getUserId(), saved.get(2).getUserId());
    }

    /**
     * Builds workout data from the figures these tests set: minutes and seconds on the clock (the
     * time left when there is a target), km and kcal.
     */
    private static SportData data(int minute, int second, double distance, int kcal) {
        SportData data = new SportData();
        data.setTimeMinute(minute);
        data.setTimeSecond(second);
        data.setDistance(distance);
        data.setCalory(kcal);
        return data;
    }

    /**
     * The report as a workout screen opens it.
     */
    private static Activity report(Device device, SportTarget target, SportData data) {
        // A plain activity stands for the workout screen. The report is started from it through
        // actionStart, so the extras go through the same intent the app builds.
        Activity workout = Robolectric.buildActivity(Activity.class).setup().get();
        SportResultActivity.actionStart(workout, device, target, data);
        Intent intent = shadowOf(workout).getNextStartedActivity();
        // The report is built from that captured intent, so it reads device, target and data
        // exactly as actionStart packed them.
        return Robolectric.buildActivity(SportResultActivity.class, intent).setup().get();
    }
}
