/*
 * Describes a smart bracelet device whose id and type are both 5. It returns null for its module
 * entries and its result fragment, an empty program list, an empty banner array, a score of 0 and
 * an empty prefix. Unlike the other devices here, its name is a fixed English string rather than a
 * resource lookup.
 */
package com.evrera.e_health.entity.device;

import com.evrera.e_health.R;
import com.evrera.e_health.entity.Modular;
import com.evrera.e_health.entity.Program;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.fragment.BikeSportResultFragment;

import java.util.ArrayList;
import java.util.List;

public class SmartBracelet extends Device {
	private static final long serialVersionUID = -6726959829734336186L;

	public static Device createDefaultDevice() {
		Device device = new SmartBracelet();
		device.setDeviceId(5);
		device.setDeviceName("Smart Bracelet");
		device.setDevicePicResourceId(R.drawable.icon_device_bracelet);
		return device;
	}

	/**
	 * Returns null here, while the program list below is empty rather than null.
	 */
	@Override
	public List<Modular> createAvailableModularList() {
		return null;
	}

	@Override
	public List<Program> getAvailableProgramList() {
		return new ArrayList<Program>();
	}

	@Override
	public int getDeviceType() {
		return 5;
	}

	@Override
	public int[] getBannerResourceIdArr() {
		return new int[0];
	}

	@Override
	public BikeSportResultFragment getSportResultFragment() {
		return null;
	}

	@Override
	public int calSportScore(SportData sportData, SportTarget sportTarget) {
		return 0;
	}

	@Override
	public String getPrefixName() {
		return "";
	}
}
