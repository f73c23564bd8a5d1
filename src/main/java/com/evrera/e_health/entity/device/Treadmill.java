/*
 * Describes the treadmill kind of device to the rest of the app. It builds, fresh on each call,
 * the home-screen entries and the sport-setting entries, the twelve preset programs and the banner
 * images, and it scores a finished session from its calories. Each entry is a Modular whose
 * ModularOpenListener receives the Context and Device at tap time and starts the matching screen.
 * createDefaultDevice builds the instance callers start from, and calSportScore reduces SportData
 * and an optional SportTarget to a score from 0 to 6.
 */
package com.evrera.e_health.entity.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SettingActivity;
import com.evrera.e_health.activity.SportDataCountActivity;
import com.evrera.e_health.activity.modular.TreadmillBaiduMapActivity;
import com.evrera.e_health.activity.modular.TreadmillMapActivity;
import com.evrera.e_health.activity.modular.TreadmillPersonalActivity;
import com.evrera.e_health.activity.modular.TreadmillProgramActivity;
import com.evrera.e_health.activity.modular.TreadmillQuickStartActivity;
import com.evrera.e_health.activity.modular.TreadmillSportCaloriesSettingActivity;
import com.evrera.e_health.activity.modular.TreadmillSportDistanceSettingActivity;
import com.evrera.e_health.activity.modular.TreadmillSportTimeSettingActivity;
import com.evrera.e_health.activity.modular.TreadmillSportsActivity;
import com.evrera.e_health.activity.modular.TreadmillSportsHrcSettingActivity;
import com.evrera.e_health.activity.modular.TreadmillSportsRecoveryActivity;
import com.evrera.e_health.entity.Modular;
import com.evrera.e_health.entity.Program;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.fragment.TreadmillSportResultFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑步机
 *
 */
public class Treadmill extends Device {
    /**
     * Kept fixed so that serialized Treadmill instances can still be read back after the class
     * changes; altering it makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = -6726959829734334186L;

    /**
     * Returns the constant type code 3 that identifies this device kind; createDefaultDevice also
     * assigns 3 as the device id, so keep the two in step if either changes.
     */
    @Override
    public int getDeviceType() {
        return 3;
    }

    @Override
    public String getPrefixName() {
        return "";
    }

    @Override
    public List<Modular> createAvailableModularList() {
        // Builds a new list and new listener objects on every call, so callers can hold or modify
        // the result without affecting later calls; ids run 1 to 6 in list order.
        List<Modular> list = new ArrayList<Modular>();

        Modular item = new Modular();
        item.setId(1);
        item.setModularName(AppContext.getInstance().getString(R.string.quick_start_capital));
        // Icon id 0 is passed instead of a drawable, so this entry has no icon resource, unlike
        // the other home entries.
        item.setIconResourceId(0);
        item.setModularOpenListener(new Modular.ModularOpenListener() {

            @Override
            public void open(Context context, Device device) {
                // Each listener ignores its own Modular and forwards the Context and Device
                // supplied when it is opened, so the same list works for whichever treadmill
                // instance the caller passes in.
                TreadmillQuickStartActivity.actionStart(context, device);
            }
        });
        list.add(item);

        item = new Modular();
        item.setId(2);
        item.setModularName(AppContext.getInstance().getString(R.string.sports));
        item.setIconResourceId(R.drawable.icon_main_run);
        item.setModularOpenListener(new Modular.ModularOpenListener() {

            @Override
            public void open(Context context, Device device) {
                TreadmillSportsActivity.actionStart(context, device);
            }
        });
        list.add(item);

        item = new Modular();
        item.setId(3);
        item.setModularName(AppContext.getInstance().getString(R.string.program));
        item.setIconResourceId(R.drawable.icon_main_program);
        item.setModularOpenListener(new Modular.ModularOpenListener() {

            @Override
            public void open(Context context, Device device) {
                TreadmillProgramActivity.actionStart(context, device);
            }
        });
        list.add(item);

        item = new Modular();
        item.setId(4);
        item.setModularName(AppContext.getInstance().getString(R.string.map));
        item.setIconResourceId(R.drawable.icon_main_map);
        // Declared final and outside the listener so the anonymous class can capture it; its order
        // fixes which dialog index maps to which map screen below.
        final String[] items = {"国际版", "中国版"};
        item.setModularOpenListener(new Modular.ModularOpenListener() {

            // Context and device are final because the nested dialog click listener uses them
            // after open has returned, when the user picks an item.
            @Override
            public void open(final Context context, final Device device) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("请选择");
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the position in items: 0 opens TreadmillMapActivity
                        // and 1 opens TreadmillBaiduMapActivity; with only two items no other
                        // index can arrive.
                        switch (which) {
                            case 0:
                                TreadmillMapActivity.actionStart(context, device);
                                break;
                            case 1:
                                TreadmillBaiduMapActivity.actionStart(context, device);
                                break;
                        }
                    }
                });
                builder.create();
                builder.show();
            }
        });
        list.add(item);

        item = new Modular();
        item.setId(5);
        item.setModularName(AppContext.getInstance().getString(R.string.statistics));
        item.setIconResourceId(R.drawable.icon_main_statistics);
        // Statistics and settings are both marked as not needing a Bluetooth connection, so they
        // can be opened while no treadmill is connected; the other four entries keep whatever the
        // Modular default is.
        item.setNeedBluetoothConnected(false);
        item.setModularOpenListener(new Modular.ModularOpenListener() {

            @Override
            public void open(Context context, Device device) {
                SportDataCountActivity.actionStart(context, device);
            }
        });
        list.add(item);

        item = new Modular();
        item.setId(6);
        item.setModularName(AppContext.getInstance().getString(R.string.set));
        item.setIconResourceId(R.drawable.icon_main_set);
        item.setNeedBluetoothConnected(false);
        item.setModularOpenListener(new Modular.ModularOpenListener() {

            @Override
            public void open(Context context, Device device) {
                // Only the context is forwarded here, because the settings screen is started
                // without a device.
                SettingActivity.actionStart(context);
            }
        });
        list.add(item);

        return list;
    }

    /**
     * Lists the six choices offered on the sport screen: four target-setting screens for time,
     * distance, calories and heart rate, then personal and recovery; like the home list, it is
     * rebuilt with fresh objects on each call.
     */
    public List<Modular> getSportModularList() {
        List<Modular> list = new ArrayList<Modular>();

        Modular item = new Modular();
        item.setId(1);
        item.setModularName(AppContext.getInstance().getString(R.string.time_capital));
        item.setIconResourceId(R.drawable.icon_sport_infomation_time);
        item.setModularOpenListener(new Modular.ModularOpenListener() {

            @Override
            public void open(Context context, Device device) {
                TreadmillSportTimeSettingActivity.actionStart(context, device);
            }
        });
        list.add(item);

        item = new Modular();
        item.setId(2);
        item.setModularName(AppContext.getInstance().getString(R.string.distance_capital));
        item.setIconResourceId(R.drawable.icon_sport_infomation_length);
        item.setModularOpenListener(new Modular.ModularOpenListener() {

            @Override
            public void open(Context context, Device device) {
                TreadmillSportDistanceSettingActivity.actionStart(context, device);
            }
        });
        list.add(item);

        item = new Modular();
        item.setId(3);
        item.setModularName(AppContext.getInstance().getString(R.string.calories_capital));
        item.setIconResourceId(R.drawable.icon_sport_infomation_cal);
        item.setModularOpenListener(new Modular.ModularOpenListener() {

            @Override
            public void open(Context context, Device device) {
                TreadmillSportCaloriesSettingActivity.actionStart(context, device);
            }
        });
        list.add(item);

        item = new Modular();
        item.setId(4);
        item.setModularName(AppContext.getInstance().getString(R.string.hrc_capital));
        item.setIconResourceId(R.drawable.icon_sport_infomation_bpm);
        item.setModularOpenListener(new Modular.ModularOpenListener() {

            @Override
            public void open(Context context, Device device) {
                TreadmillSportsHrcSettingActivity.actionStart(context, device);
            }
        });
        list.add(item);

        item = new Modular();
        item.setId(5);
        item.setModularName(AppContext.getInstance().getString(R.string.personal));
        item.setIconResourceId(0);
        // Personal and recovery are flagged as usable without a Bluetooth connection and have no
        // icon (0), while the four target entries above keep the Modular defaults for both.
        item.setNeedBluetoothConnected(false);
        item.setModularOpenListener(new Modular.ModularOpenListener() {

            @Override
            public void open(Context context, Device device) {
                TreadmillPersonalActivity.actionStart(context, device);
            }
        });
        list.add(item);

        item = new Modular();
        item.setId(6);
        item.setModularName(AppContext.getInstance().getString(R.string.recovery));
        item.setIconResourceId(0);
        item.setNeedBluetoothConnected(false);
        item.setModularOpenListener(new Modular.ModularOpenListener() {

            @Override
            public void open(Context context, Device device) {
                TreadmillSportsRecoveryActivity.actionStart(context, device);
            }
        });
        list.add(item);

        return list;
    }

    /**
     * Static factory that gives callers a ready Treadmill with its id, localized display name and
     * picture set; the name is read through AppContext, so the application instance must already
     * exist.
     */
    public static Device createDefaultDevice() {
        Device device = new Treadmill();
        device.setDeviceId(3);
        device.setDeviceName(AppContext.getInstance().getString(R.string.treadmill));
        device.setDevicePicResourceId(R.drawable.icon_device_treadmill);
        return device;
    }

    /**
     * Each call returns twelve new Program objects, P 1 to P 12, with ids 1 to 12 matching their
     * names and icons numbered 01 to 12.
     */
    @Override
    public List<Program> getAvailableProgramList() {
        List<Program> list = new ArrayList<>();

        Program item = new Program();
        item.setId(1);
        item.setName("P 1");
        item.setIconResourceId(R.drawable.icon_tm_program_01);
        // Both arrays of every program hold exactly 20 values, so index i of the data array pairs
        // with index i of the line array; code that walks them may rely on equal lengths.
        item.setProgramData(new int[]{2, 3, 3, 4, 5, 3, 4, 5, 5, 3, 4, 5, 4, 4, 4, 2, 3, 3, 5, 3});
        item.setProgramDataLine(new int[]{0, 7, 7, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 2, 2, 2, 2, 3, 3, 4});
        list.add(item);

        item = new Program();
        item.setId(2);
        item.setName("P 2");
        item.setIconResourceId(R.drawable.icon_tm_program_02);
        item.setProgramData(new int[]{2, 4, 4, 5, 6, 4, 6, 6, 6, 4, 5, 6, 4, 4, 4, 2, 2, 5, 4, 1});
        item.setProgramDataLine(new int[]{0, 3, 3, 5, 5, 7, 7, 9, 9, 7, 7, 5, 5, 3, 3, 3, 3, 5, 5, 7});
        list.add(item);

        item = new Program();
        item.setId(3);
        item.setName("P 3");
        item.setIconResourceId(R.drawable.icon_tm_program_03);
        item.setProgramData(new int[]{2, 4, 4, 6, 6, 4, 7, 7, 7, 4, 7, 7, 4, 4, 4, 2, 4, 5, 3, 2});
        item.setProgramDataLine(new int[]{0, 5, 5, 5, 12, 12, 5, 5, 5, 12, 12, 5, 5, 5, 12, 12, 5, 5, 5, 12});
        list.add(item);

        item = new Program();
        item.setId(4);
        item.setName("P 4");
        item.setIconResourceId(R.drawable.icon_tm_program_04);
        item.setProgramData(new int[]{3, 5, 5, 6, 7, 7, 5, 7, 7, 8, 8, 5, 9, 5, 5, 6, 6, 4, 4, 3});
        item.setProgramDataLine(new int[]{0, 2, 3, 4, 5, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 2, 3, 4, 5, 6});
        list.add(item);

        item = new Program();
        item.setId(5);
        item.setName("P 5");
        item.setIconResourceId(R.drawable.icon_tm_program_05);
        item.setProgramData(new int[]{2, 4, 4, 5, 6, 7, 7, 5, 6, 7, 8, 8, 5, 4, 3, 3, 6, 5, 4, 2});
        item.setProgramDataLine(new int[]{0, 2, 3, 4, 5, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 2, 3, 4, 5, 6});
        list.add(item);

        item = new Program();
        item.setId(6);
        item.setName("P 6");
        item.setIconResourceId(R.drawable.icon_tm_program_06);
        item.setProgramData(new int[]{2, 4, 3, 4, 5, 4, 8, 7, 6, 7, 8, 3, 6, 4, 4, 2, 5, 4, 3, 2});
        item.setProgramDataLine(new int[]{0, 2, 3, 4, 5, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 2, 3, 4, 5, 6});
        list.add(item);

        item = new Program();
        item.setId(7);
        item.setName("P 7");
        item.setIconResourceId(R.drawable.icon_tm_program_07);
        item.setProgramData(new int[]{2, 3, 3, 3, 4, 5, 3, 4, 5, 3, 4, 5, 3, 3, 3, 6, 6, 5, 3, 3});
        // P 7 starts its line array at 2 rather than 0, as do P 10, P 11 and P 12; the remaining
        // programs begin at 0.
        item.setProgramDataLine(new int[]{2, 3, 4, 5, 6, 7, 8, 9, 9, 9, 9, 9, 8, 7, 6, 5, 4, 3, 2, 2});
        list.add(item);

        item = new Program();
        item.setId(8);
        item.setName("P 8");
        item.setIconResourceId(R.drawable.icon_tm_program_08);
        item.setProgramData(new int[]{2, 3, 3, 6, 7, 7, 4, 6, 7, 4, 6, 7, 4, 4, 4, 2, 3, 4, 4, 2});
        item.setProgramDataLine(new int[]{0, 3, 3, 5, 5, 7, 7, 9, 9, 7, 7, 5, 5, 3, 3, 3, 3, 5, 5, 7});
        list.add(item);

        item = new Program();
        item.setId(9);
        item.setName("P 9");
        item.setIconResourceId(R.drawable.icon_tm_program_09);
        item.setProgramData(new int[]{2, 4, 4, 7, 7, 4, 7, 8, 4, 8, 9, 9, 4, 4, 4, 5, 6, 3, 3, 2});
        // The line array here is flat: 0 followed by nineteen 2s.
        item.setProgramDataLine(new int[]{0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2});
        list.add(item);

        item = new Program();
        item.setId(10);
        item.setName("P 10");
        item.setIconResourceId(R.drawable.icon_tm_program_10);
        item.setProgramData(new int[]{2, 4, 5, 6, 7, 5, 4, 6, 8, 8, 6, 6, 5, 4, 4, 2, 4, 4, 3, 3});
        item.setProgramDataLine(new int[]{9, 8, 7, 6, 5, 4, 3, 3, 4, 5, 6, 7, 8, 9, 9, 8, 7, 6, 5, 4});
        list.add(item);

        item = new Program();
        item.setId(11);
        item.setName("P 11");
        item.setIconResourceId(R.drawable.icon_tm_program_11);
        item.setProgramData(new int[]{3, 4, 5, 9, 5, 9, 5, 5, 5, 9, 5, 5, 5, 5, 9, 9, 8, 7, 6, 3});
        item.setProgramDataLine(new int[]{9, 8, 7, 6, 5, 4, 3, 3, 4, 5, 6, 7, 8, 9, 9, 8, 7, 6, 5, 4});
        list.add(item);

        item = new Program();
        item.setId(12);
        item.setName("P 12");
        item.setIconResourceId(R.drawable.icon_tm_program_12);
        item.setProgramData(new int[]{2, 5, 8, 10, 7, 7, 10, 10, 7, 7, 10, 10, 6, 6, 9, 9, 5, 5, 4, 3});
        item.setProgramDataLine(new int[]{2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4});
        list.add(item);

        return list;
    }

    @Override
    public TreadmillSportResultFragment getSportResultFragment() {
        // A new fragment is created on each call, so every caller gets its own instance to attach.
        return new TreadmillSportResultFragment();
    }

    @Override
    public int calSportScore(SportData sportData, SportTarget sportTarget) {
        int score = 0;

        if (sportData != null) {
            int calory = sportData.getCalory();
            if (sportTarget != null) {
                // With a target, the value compared below becomes the calories still left to reach
                // the target, not the calories burned. For example, target 200 and burned 120
                // gives 80, which scores 3, while burning past the target gives a negative value
                // and scores 1.
                calory = sportTarget.getCalories() - calory;
            }

            // Bands are inclusive upper bounds checked in ascending order: up to 25 gives 1, 26 to
            // 65 gives 2, 66 to 95 gives 3, 96 to 125 gives 4, 126 to 185 gives 5, and above 185
            // gives 6. For example, 100 calories burned with no target scores 4.
            if (calory <= 25) {
                score = 1;
            } else if (calory <= 65) {
                score = 2;
            } else if (calory <= 95) {
                score = 3;
            } else if (calory <= 125) {
                score = 4;
            } else if (calory <= 185) {
                score = 5;
            } else {
                score = 6;
            }
        }

        return score;
    }

    @Override
    public int[] getBannerResourceIdArr() {
        // Three banner drawables, returned in the order they are listed; a new array is built on
        // each call.
        return new int[]{R.drawable.img_main_banner1, R.drawable.img_main_banner2, R.drawable.img_main_banner3};
    }
}
