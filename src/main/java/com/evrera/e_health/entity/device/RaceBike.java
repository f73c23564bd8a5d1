/*
 * Describes the race bike device. A static factory builds the default instance with id 1, and the
 * overrides supply its module entries, twelve preset programs, banners, a result fragment and a
 * distance-based score. Each module entry carries a listener whose open call starts the matching
 * activity with the context and device it is given, so the list only wires navigation and does no
 * work of its own. The map entry first shows a chooser dialog and then starts one of two map
 * activities, depending on the row the user taps. Lists and arrays are built anew on each call, so
 * every caller receives fresh objects.
 */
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
import com.evrera.e_health.entity.Modular.ModularOpenListener;
import com.evrera.e_health.entity.Program;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.fragment.BikeSportResultFragment;

import java.util.ArrayList;
import java.util.List;

public class RaceBike extends Device {
	private static final long serialVersionUID = 4975228978934718271L;
	
	/**
	 * This is a static factory, not an override. It sets id 1, a name read from string resources
	 * through the AppContext singleton, and the device picture. The id matches the value
	 * getDeviceType returns.
	 */
	public static Device createDefaultDevice() {
		Device device = new RaceBike();
		device.setDeviceId(1);
		device.setDeviceName(AppContext.getInstance().getString(R.string.race_bike));
		device.setDevicePicResourceId(R.drawable.icon_device_race_bike);
		return device;
	}

	/**
	 * Builds six entries with ids 1 to 6, in display order: quick start, sports, program, map,
	 * statistics and settings. Each call returns a new list with new listeners, so changes made to
	 * one returned list do not reach lists returned later.
	 */
	@Override
	public List<Modular> createAvailableModularList() {
		List<Modular> modularList = new ArrayList<Modular>();
		
		Modular quickStartModular = new Modular();
		quickStartModular.setId(1);
		quickStartModular.setModularName(AppContext.getInstance().getString(R.string.quick_start_capital));
		// Quick start gets icon id 0, unlike the other five entries, which each get a drawable.
		quickStartModular.setIconResourceId(0);
		quickStartModular.setModularOpenListener(new ModularOpenListener() {
			
			@Override
			public void open(Context context, Device device) {
				BikeQuickStartActivity.actionStart(context, device);
			}
		});
		modularList.add(quickStartModular);
		
		Modular sportsModular = new Modular();
		sportsModular.setId(2);
		sportsModular.setModularName(AppContext.getInstance().getString(R.string.sports));
		sportsModular.setIconResourceId(R.drawable.icon_main_run);
		sportsModular.setModularOpenListener(new ModularOpenListener() {
			
			@Override
			public void open(Context context, Device device) {
				BikeSportsActivity.actionStart(context, device);
			}
		});
		modularList.add(sportsModular);
		
		Modular programModular = new Modular();
		programModular.setId(3);
		programModular.setModularName(AppContext.getInstance().getString(R.string.program));
		programModular.setIconResourceId(R.drawable.icon_main_program);
		programModular.setModularOpenListener(new ModularOpenListener() {
			
			@Override
			public void open(Context context, Device device) {
				BikeProgramActivity.actionStart(context, device);
			}
		});
		modularList.add(programModular);
		
		Modular mapModular = new Modular();
		mapModular.setId(4);
		mapModular.setModularName(AppContext.getInstance().getString(R.string.map));
		mapModular.setIconResourceId(R.drawable.icon_main_map);
		// These are the labels for the two dialog rows. Row 0 opens BikeMapActivity and row 1
		// opens BikeBaiduMapActivity, so reordering this array swaps which activity each label
		// starts. The array is final so the anonymous listener can capture it.
		final String[] items = { "国际版", "中国版" };
		mapModular.setModularOpenListener(new ModularOpenListener() {
			
			// context and device are final because the nested click listener captures them and
			// uses them later, once the user taps a row.
			@Override
			public void open(final Context context, final Device device) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("请选择");
				builder.setIcon(R.mipmap.ic_launcher);
				// which is the tapped row's index in items. Any value other than 0 or 1 falls to
				// default and starts nothing.
				builder.setItems(items,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							BikeMapActivity.actionStart(context, device);
							break;
						case 1:
							BikeBaiduMapActivity.actionStart(context, device);
							break;

						default:
							break;
						}
						
					}
				});
				builder.create();
				// show displays the dialog. Nothing opens until the user picks a row, and
				// dismissing the dialog without a pick starts no activity.
				builder.show();
			}
		});
		modularList.add(mapModular);
		
		Modular countModular = new Modular();
		countModular.setId(5);
		countModular.setModularName(AppContext.getInstance().getString(R.string.statistics));
		countModular.setIconResourceId(R.drawable.icon_main_statistics);
		// Only the statistics and settings entries set this flag to false. Quick start, sports,
		// program and map keep Modular's default.
		countModular.setNeedBluetoothConnected(false);
		countModular.setModularOpenListener(new ModularOpenListener() {
			
			@Override
			public void open(Context context, Device device) {
				SportDataCountActivity.actionStart(context, device);
			}
		});
		modularList.add(countModular);
				
		Modular setModular = new Modular();
		setModular.setId(6);
		setModular.setModularName(AppContext.getInstance().getString(R.string.set));
		setModular.setIconResourceId(R.drawable.icon_main_set);
		setModular.setNeedBluetoothConnected(false);
		setModular.setModularOpenListener(new ModularOpenListener() {
			
			@Override
			public void open(Context context, Device device) {
				// Settings ignores the device argument and passes only the context.
				SettingActivity.actionStart(context);
			}
		});
		modularList.add(setModular);
		
		return modularList;
	}

	/**
	 * Returns twelve programs with ids 1 to 12 and names "P 1" to "P 12", each with a matching
	 * icon and a 16-entry data array whose values run from 1 to 10. A new list and new arrays are
	 * made on each call, so changing one result does not alter what later calls return.
	 */
	@Override
	public List<Program> getAvailableProgramList() {
		List<Program> programList = new ArrayList<Program>();
		Program program1 = new Program();
		program1.setId(1);
		program1.setName("P 1");
		program1.setIconResourceId(R.drawable.icon_program_01);
		int[] data1 = { 4, 8, 8, 4, 4, 8, 8, 4, 4, 8, 8, 4, 4, 8, 8, 4 };
		program1.setProgramData(data1);
		programList.add(program1);
		
		Program program2 = new Program();
		program2.setId(2);
		program2.setName("P 2");
		program2.setIconResourceId(R.drawable.icon_program_02);
		int[] data2 = { 2, 2, 4, 6, 8, 2, 2, 4, 6, 8, 2, 2, 4, 6, 8, 2 };
		program2.setProgramData(data2);
		programList.add(program2);
		
		Program program3 = new Program();
		program3.setId(3);
		program3.setName("P 3");
		program3.setIconResourceId(R.drawable.icon_program_03);
		int[] data3 = { 2, 8, 6, 4, 2, 2, 8, 6, 4, 2, 2, 8, 6, 4, 2, 2 };
		program3.setProgramData(data3);
		programList.add(program3);
		
		Program program4 = new Program();
		program4.setId(4);
		program4.setName("P 4");
		program4.setIconResourceId(R.drawable.icon_program_04);
		// Program 4 climbs from 1 to 9 and then drops back down to 2 in the last entry.
		int[] data4 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 8, 7, 6, 5, 4, 3, 2 };
		program4.setProgramData(data4);
		programList.add(program4);
		
		Program program5 = new Program();
		program5.setId(5);
		program5.setName("P 5");
		program5.setIconResourceId(R.drawable.icon_program_05);
		int[] data5 = { 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9 };
		program5.setProgramData(data5);
		programList.add(program5);
		
		Program program6 = new Program();
		program6.setId(6);
		program6.setName("P 6");
		program6.setIconResourceId(R.drawable.icon_program_06);
		int[] data6 = { 2, 2, 4, 6, 8, 6, 4, 2, 2, 4, 6, 8, 6, 4, 2, 2 };
		program6.setProgramData(data6);
		programList.add(program6);

		Program program7 = new Program();
		program7.setId(7);
		program7.setName("P 7");
		program7.setIconResourceId(R.drawable.icon_program_07);
		int[] data7 = { 2, 4, 4, 6, 6, 8, 8, 8, 8, 8, 8, 6, 6, 4, 4, 2 };
		program7.setProgramData(data7);
		programList.add(program7);

		Program program8 = new Program();
		program8.setId(8);
		program8.setName("P 8");
		program8.setIconResourceId(R.drawable.icon_program_08);
		int[] data8 = { 2, 2, 10, 4, 2, 2, 10, 4, 2, 2, 10, 4, 2, 2, 10, 4 };
		program8.setProgramData(data8);
		programList.add(program8);

		Program program9 = new Program();
		program9.setId(9);
		program9.setName("P 9");
		program9.setIconResourceId(R.drawable.icon_program_09);
		int[] data9 = { 2, 2, 4, 4, 4, 4, 6, 6, 6, 6, 8, 8, 8, 8, 6, 6 };
		program9.setProgramData(data9);
		programList.add(program9);

		Program program10 = new Program();
		program10.setId(10);
		program10.setName("P 10");
		program10.setIconResourceId(R.drawable.icon_program_10);
		int[] data10 = { 1, 3, 7, 7, 8, 9, 8, 7, 7, 8, 9, 8, 7, 7, 3, 1 };
		program10.setProgramData(data10);
		programList.add(program10);

		Program program11 = new Program();
		program11.setId(11);
		program11.setName("P 11");
		program11.setIconResourceId(R.drawable.icon_program_11);
		int[] data11 = { 4, 10, 4, 9, 4, 10, 4, 9, 4, 10, 4, 9, 4, 10, 4, 9 };
		program11.setProgramData(data11);
		programList.add(program11);

		Program program12 = new Program();
		program12.setId(12);
		program12.setName("P 12");
		program12.setIconResourceId(R.drawable.icon_program_12);
		// Program 12 repeats 1, 1, 10 five times and ends on a single 1, for 16 entries.
		int[] data12 = { 1, 1, 10, 1, 1, 10, 1, 1, 10, 1, 1, 10, 1, 1, 10, 1 };
		program12.setProgramData(data12);
		programList.add(program12);
		
		return programList;
	}

	/**
	 * Type code 1, the same value createDefaultDevice uses as the id.
	 */
	@Override
	public int getDeviceType() {
		return 1;
	}

	/**
	 * The return type is narrowed to BikeSportResultFragment, and a new instance is made on each
	 * call.
	 */
	@Override
	public BikeSportResultFragment getSportResultFragment() {
		return new BikeSportResultFragment();
	}

	/**
	 * Null data scores 0. Otherwise the score depends only on distance and lands between 1 and 6.
	 * A NaN distance fails every comparison and yields 6.
	 */
	@Override
	public int calSportScore(SportData sportData, SportTarget sportTarget) {
		if (sportData == null) {
			return 0;
		}
		// Score grows by one for each 5-unit step of distance, capped at 6
		double distance = sportData.getDistance();
		// Each bound is inclusive. For example, 12.5 fails the 5 and 10 checks and passes 15,
		// giving 3. Exactly 25 gives 5 and 25.01 gives 6. Zero or a negative distance gives 1.
		if (distance <= 5) {
			return 1;
		}
		if (distance <= 10) {
			return 2;
		}
		if (distance <= 15) {
			return 3;
		}
		if (distance <= 20) {
			return 4;
		}
		if (distance <= 25) {
			return 5;
		}
		return 6;
	}

	/**
	 * Banners 1, 2 and 3, in a new array on each call.
	 */
	@Override
	public int[] getBannerResourceIdArr() {
		int[] bannerResourceIdArr = {R.drawable.img_main_banner1, R.drawable.img_main_banner2, R.drawable.img_main_banner3};
		return bannerResourceIdArr;
	}

	/**
	 * A fixed name prefix for this device type. RowingMachine returns a different one.
	 */
	@Override
	public String getPrefixName() {
		return "EW-JS";
	}
}
