/*
 * Checks limits the workout and setting screens keep. The race bike has a fixed bar of eight
 * levels with no add button and no pause, the setting wheels stop at their least values, and a
 * bike program ends on its distance while its calorie target is large. Two tests start from the
 * launcher through Rig.home and the module grid. The wheel test builds the two bike setting
 * screens directly, with a default Bike in the intent.
 */
package com.evrera.e_health.bike;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SportResultActivity;
import com.evrera.e_health.activity.modular.BikeProgramSettingActivity;
import com.evrera.e_health.activity.modular.BikeSportsHrcSettingActivity;
import com.evrera.e_health.entity.Program;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.entity.device.Bike;
import com.evrera.e_health.entity.device.Device;
import com.evrera.e_health.fragment.QuickStartSeekBarFragment;
import com.evrera.e_health.fragment.SelectCaloriesFragment;
import com.evrera.e_health.fragment.SelectDistanceFragment;
import com.evrera.e_health.fragment.SelectHrcFragment;
import com.evrera.e_health.fragment.SelectTimeFragment;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.host.machines.F2Console;
import com.evrera.e_health.host.machines.Machines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the workouts rest on: the race bike's limits, the least values of the setting wheels
 * and a program ending at its distance.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void raceBikeHasAFixedBarOfEightLevelsAndNoPause() throws Exception {
        Activity home = Rig.home(R.string.race_bike, Machines.RACE_BIKE);
        F2Console console = Machines.get(Machines.RACE_BIKE);
        Activity run = Rig.module(home, 0);
        View bar = run.findViewById(R.id.mSeekBarLayout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A SeekBar max of 7 gives eight positions, 0 to 7.
        assertEquals(7, ((SeekBar) Rig.in(run, QuickStartSeekBarFragment.class, R.id.seekbar)).getMax());
        assertEquals(View.INVISIBLE, Rig.in(run, QuickStartSeekBarFragment.class, R.id.mAddButton).getVisibility());

        Journey.click(run, R.id.mStartButton);
        Host.idle(1000);
        // State 1 after start, with the start button disabled and no tap handler on pause.
        assertEquals(1, console.getState());
        assertFalse(run.findViewById(R.id.mStartButton).isEnabled());
        assertFalse(run.findViewById(R.id.mPauseButton).hasOnClickListeners());
        // The console sits at level 1 after the start.
        assertEquals(1, console.getLevel());
        Journey.click(run, R.id.mStopButton);
        assertTrue(Host.follow(run) instanceof SportResultActivity);
    }

    @Test
    public void settingWheelsKeepTheirLeastValues() throws Exception {
        // The bus is made fresh here because the screens are built directly, without Rig.home.
        Journey.freshBus();
        Device bike = Bike.createDefaultDevice();
        Activity hrc = Robolectric.buildActivity(BikeSportsHrcSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BikeSportsHrcSettingActivity.class)
                        .putExtra("param_device_info", bike)).setup().get();
        Host.idle(100);
        // Turning each wheel one row back from its start must leave it at its least: 5 minutes and
        // heart rate 50.
        Rig.turn(Rig.in(hrc, SelectTimeFragment.class, R.id.mSecondWheelView), -1);
        Rig.turn(Rig.in(hrc, SelectHrcFragment.class, R.id.mFirstWheelView), -1);
        SelectTimeFragment time = Rig.fragment(hrc, SelectTimeFragment.class);
        SelectHrcFragment heartRate = Rig.fragment(hrc, SelectHrcFragment.class);
        assertEquals(5, time.getTime());
        assertEquals(50, heartRate.getHrc());

        // The first program in the default bike's list, handed to the program setting screen with
        // the device.
        Program program = bike.getAvailableProgramList().get(0);
        Activity setting = Robolectric.buildActivity(BikeProgramSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BikeProgramSettingActivity.class)
                        .putExtra("param_device_info", bike).putExtra("param_prgram_info", program)).setup().get();
        Host.idle(100);
        Rig.turn(Rig.in(setting, SelectDistanceFragment.class, R.id.mSecondWheelView), -1);
        Rig.turn(Rig.in(setting, SelectCaloriesFragment.class, R.id.mThirdWheelView), -1);
        // Distance stops at 1 and calories at 9, the same least values the rowing tests start
        // their targets from.
        assertEquals(1, Rig.fragment(setting, SelectDistanceFragment.class).getDistance());
        assertEquals(9, Rig.fragment(setting, SelectCaloriesFragment.class).getCalories());
    }

    @Test
    public void programEndsWhenTheDistanceIsReached() throws Exception {
        Activity home = Rig.home(R.string.bike, Machines.BIKE);
        Activity programs = Rig.module(home, 2);
        Journey.tapRow((AdapterView<?>) programs.findViewById(R.id.mGridView), "P 1");
        Activity setting = Host.follow(programs);
        Host.idle(100);
        // Nine rows on the first calorie wheel add 900 to the least 9, giving the 909 checked
        // below.
        Rig.turn(Rig.in(setting, SelectCaloriesFragment.class, R.id.mFirstWheelView), 9);
        Journey.click(setting, R.id.mStartButton);
        Activity run = Host.follow(setting);
        Rig.Watch watch = new Rig.Watch(run);
        EventBus.getDefault().register(watch, 1);
        Journey.click(run, R.id.mStartButton);
        // At most 1000 rounds of 450 ms; the loop stops once the screen starts finishing.
        for (int i = 0; i < 1000 && !run.isFinishing(); i++) {
            Host.idle(450);
        }
        SportTarget target = (SportTarget) run.getIntent().getSerializableExtra("param_sport_target");
        assertEquals(909, target.getCalories());
        // The last report before finishing shows at least 1 km covered and at least one minute of
        // time.
        assertTrue(watch.last.getDistance() >= 1);
        assertTrue(watch.last.getTimeMinute() > 0);
        assertTrue(Host.follow(run) instanceof SportResultActivity);
    }
}
