package com.evrera.e_health.entity.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SettingActivity;
import com.evrera.e_health.activity.SportDataCountActivity;
import com.evrera.e_health.activity.modular.BikeBaiduMapActivity;
import com.evrera.e_health.activity.modular.BikeMapActivity;
import com.evrera.e_health.activity.modular.BikeProgramActivity;
import com.evrera.e_health.activity.modular.BikeQuickStartActivity;
import com.evrera.e_health.activity.modular.BikeSportsActivity;
import com.evrera.e_health.entity.Modular;
import com.evrera.e_health.entity.Program;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.fragment.BikeSportResultFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Elliptical trainer. Programs, scoring and modules are the same as Bike, and the modules open the
 * Bike activities.
 */
public class EllipticalTrainer extends Device {

    private static final long serialVersionUID = -6726959829734335186L;

    /**
     * Default id 4 with the localized name. Bluetooth info starts as null.
     */
    public static Device createDefaultDevice() {
        Device device = new EllipticalTrainer();
        device.setDeviceId(4);
        device.setDeviceName(AppContext.getInstance().getString(R.string.elliptical_trainer));
        device.setDevicePicResourceId(R.drawable.icon_device_elliptical_machine);
        return device;
    }

    /**
     * Builds a new list on every call. Program ids 1 to 12 line up with the icon_program_01 to _12
     * drawables.
     */
    @Override
    public List<Program> getAvailableProgramList() {
        List<Program> programList = new ArrayList<>();
        Program programOne = new Program();
        programOne.setId(1);
        programOne.setName("P 1");
        programOne.setIconResourceId(R.drawable.icon_program_01);
        // Each program's data is a fixed int array, passed to Program without checks.
        programOne.setProgramData(new int[]{4, 8, 8, 4, 4, 8, 8, 4, 4, 8, 8, 4, 4, 8, 8, 4});
        programList.add(programOne);
        Program programTwo = new Program();
        programTwo.setId(2);
        programTwo.setName("P 2");
        programTwo.setIconResourceId(R.drawable.icon_program_02);
        programTwo.setProgramData(new int[]{2, 2, 4, 6, 8, 2, 2, 4, 6, 8, 2, 2, 4, 6, 8, 2});
        programList.add(programTwo);
        Program programThree = new Program();
        programThree.setId(3);
        programThree.setName("P 3");
        programThree.setIconResourceId(R.drawable.icon_program_03);
        programThree.setProgramData(new int[]{2, 8, 6, 4, 2, 2, 8, 6, 4, 2, 2, 8, 6, 4, 2, 2});
        programList.add(programThree);
        Program programFour = new Program();
        programFour.setId(4);
        programFour.setName("P 4");
        programFour.setIconResourceId(R.drawable.icon_program_04);
        programFour.setProgramData(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 8, 7, 6, 5, 4, 3, 2});
        programList.add(programFour);
        Program programFive = new Program();
        programFive.setId(5);
        programFive.setName("P 5");
        programFive.setIconResourceId(R.drawable.icon_program_05);
        programFive.setProgramData(new int[]{1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9});
        programList.add(programFive);
        Program programSix = new Program();
        programSix.setId(6);
        programSix.setName("P 6");
        programSix.setIconResourceId(R.drawable.icon_program_06);
        programSix.setProgramData(new int[]{2, 2, 4, 6, 8, 6, 4, 2, 2, 4, 6, 8, 6, 4, 2, 2});
        programList.add(programSix);
        Program programSeven = new Program();
        programSeven.setId(7);
        programSeven.setName("P 7");
        programSeven.setIconResourceId(R.drawable.icon_program_07);
        programSeven.setProgramData(new int[]{2, 4, 4, 6, 6, 8, 8, 8, 8, 8, 8, 6, 6, 4, 4, 2});
        programList.add(programSeven);
        Program programEight = new Program();
        programEight.setId(8);
        programEight.setName("P 8");
        programEight.setIconResourceId(R.drawable.icon_program_08);
        programEight.setProgramData(new int[]{2, 2, 10, 4, 2, 2, 10, 4, 2, 2, 10, 4, 2, 2, 10, 4});
        programList.add(programEight);
        Program programNine = new Program();
        programNine.setId(9);
        programNine.setName("P 9");
        programNine.setIconResourceId(R.drawable.icon_program_09);
        programNine.setProgramData(new int[]{2, 2, 4, 4, 4, 4, 6, 6, 6, 6, 8, 8, 8, 8, 6, 6});
        programList.add(programNine);
        Program programTen = new Program();
        programTen.setId(10);
        programTen.setName("P 10");
        programTen.setIconResourceId(R.drawable.icon_program_10);
        programTen.setProgramData(new int[]{1, 3, 7, 7, 8, 9, 8, 7, 7, 8, 9, 8, 7, 7, 3, 1});
        programList.add(programTen);
        Program programEleven = new Program();
        programEleven.setId(11);
        programEleven.setName("P 11");
        programEleven.setIconResourceId(R.drawable.icon_program_11);
        programEleven.setProgramData(new int[]{4, 10, 4, 9, 4, 10, 4, 9, 4, 10, 4, 9, 4, 10, 4, 9});
        programList.add(programEleven);
        Program programTwelve = new Program();
        programTwelve.setId(12);
        programTwelve.setName("P 12");
        programTwelve.setIconResourceId(R.drawable.icon_program_12);
        programTwelve.setProgramData(new int[]{1, 1, 10, 1, 1, 10, 1, 1, 10, 1, 1, 10, 1, 1, 10, 1});
        programList.add(programTwelve);

        return programList;
    }

    /**
     * Reuses the bike result fragment, creating a new instance on every call.
     */
    @Override
    public BikeSportResultFragment getSportResultFragment() {
        return new BikeSportResultFragment();
    }

    /**
     * The score depends only on distance, and sportTarget is not read. A null sportData scores 0.
     */
    @Override
    public int calSportScore(SportData sportData, SportTarget sportTarget) {
        if (sportData != null){
            double distance = sportData.getDistance();
            // The upper bounds are inclusive. For example, 10.0 gives 2, 10.5 gives 3, 20.0 gives
            // 4 and 30 gives 6.
            if (distance <= 5) {
                return 1;
            } else if (distance <= 10) {
                return 2;
            } else if (distance <= 15) {
                return 3;
            } else if (distance <= 20) {
                return 4;
            } else if (distance <= 25) {
                return 5;
            } else {
                return 6;
            }
        } else {
            return 0;
        }
    }

    @Override
    public int[] getBannerResourceIdArr() {
        return new int[] {R.drawable.img_main_banner1, R.drawable.img_main_banner2, R.drawable.img_main_banner3};
    }

    /**
     * Type 4 matches the default id of 4.
     */
    @Override
    public int getDeviceType() {
        return 4;
    }

    /**
     * New modules with ids 1 to 6 on each call, in the order they are added.
     */
    @Override
    public List<Modular> createAvailableModularList() {
        List<Modular> modularList = new ArrayList<>();
        Modular modularQuickStart = new Modular();
        modularQuickStart.setId(1);
        modularQuickStart.setModularName(AppContext.getInstance().getString(R.string.quick_start_capital));
        // Android never uses 0 as a resource id, so quick start has no icon resource.
        modularQuickStart.setIconResourceId(0);
        modularQuickStart.setModularOpenListener(new Modular.ModularOpenListener() {
            @Override
            public void open(Context context, Device device) {
                BikeQuickStartActivity.actionStart(context, device);
            }
        });
        modularList.add(modularQuickStart);
        Modular modularSports = new Modular();
        modularSports.setId(2);
        modularSports.setModularName(AppContext.getInstance().getString(R.string.sports));
        modularSports.setIconResourceId(R.drawable.icon_main_run);
        modularSports.setModularOpenListener(new Modular.ModularOpenListener() {
            @Override
            public void open(Context context, Device device) {
                BikeSportsActivity.actionStart(context, device);
            }
        });
        modularList.add(modularSports);
        Modular modularProgram = new Modular();
        modularProgram.setId(3);
        modularProgram.setModularName(AppContext.getInstance().getString(R.string.program));
        modularProgram.setIconResourceId(R.drawable.icon_main_program);
        modularProgram.setModularOpenListener(new Modular.ModularOpenListener() {
            @Override
            public void open(Context context, Device device) {
                BikeProgramActivity.actionStart(context, device);
            }
        });
        modularList.add(modularProgram);
        Modular modularMap = new Modular();
        modularMap.setId(4);
        modularMap.setModularName(AppContext.getInstance().getString(R.string.map));
        modularMap.setIconResourceId(R.drawable.icon_main_map);
        // The item order must match the switch: index 0 opens BikeMapActivity and index 1 opens
        // BikeBaiduMapActivity.
        final String[] items = {"国际版", "中国版"};
        modularMap.setModularOpenListener(new Modular.ModularOpenListener() {
            @Override
            public void open(final Context context, final Device device) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("请选择");
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any other index starts nothing.
                        switch (which) {
                            case 0:
                                BikeMapActivity.actionStart(context, device);
                                break;
                            case 1:
                                BikeBaiduMapActivity.actionStart(context, device);
                                break;
                            default:
                                //do nothing
                        }
                    }
                });
                builder.create();
                builder.show();
            }
        });
        modularList.add(modularMap);
        Modular modularStatistics = new Modular();
        modularStatistics.setId(5);
        modularStatistics.setModularName(AppContext.getInstance().getString(R.string.statistics));
        modularStatistics.setIconResourceId(R.drawable.icon_main_statistics);
        // Only statistics and settings are set not to need a Bluetooth connection.
        modularStatistics.setNeedBluetoothConnected(false);
        modularStatistics.setModularOpenListener(new Modular.ModularOpenListener() {
            @Override
            public void open(Context context, Device device) {
                SportDataCountActivity.actionStart(context, device);
            }
        });
        modularList.add(modularStatistics);
        Modular modularSet = new Modular();
        modularSet.setId(6);
        modularSet.setModularName(AppContext.getInstance().getString(R.string.set));
        modularSet.setIconResourceId(R.drawable.icon_main_set);
        modularSet.setNeedBluetoothConnected(false);
        modularSet.setModularOpenListener(new Modular.ModularOpenListener() {
            @Override
            public void open(Context context, Device device) {
                // Settings is started without the device.
                SettingActivity.actionStart(context);
            }
        });
        modularList.add(modularSet);

        return modularList;
    }

    /**
     * Fixed prefix for the elliptical type.
     */
    @Override
    public String getPrefixName() {
        return "EW-EP";
    }
}
