/*
 * Describes a remote diagnosis device whose id and type are both 6. It supplies only a name, a
 * picture and three banners. The module list, program list and result fragment are all null, the
 * score is always 0 and the prefix is empty, so callers must check for null before using those
 * results.
 */
package com.evrera.e_health.entity.device;

import com.evrera.e_health.AppContext;
import com.evrera.e_health.R;
import com.evrera.e_health.entity.Modular;
import com.evrera.e_health.entity.Program;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;
import com.evrera.e_health.fragment.SportResultFragment;

import java.util.List;

public class RemoteDiagnosis extends Device {

	public static Device createDefaultDevice() {
		Device device = new RemoteDiagnosis();
		device.setDeviceId(6);
		device.setDeviceName(AppContext.getInstance().getString(R.string.remote_diagnosis));
		device.setDevicePicResourceId(R.drawable.icon_remote_diagnosis);
		return device;
	}

	/**
	 * Returns null rather than an empty list.
	 */
	@Override
	public List<Modular> createAvailableModularList() {
		return null;
	}

	@Override
	public List<Program> getAvailableProgramList() {
		return null;
	}

	@Override
	public int getDeviceType() {
		return 6;
	}

	@Override
	public int[] getBannerResourceIdArr() {
		int[] bannerResourceIdArr = {R.drawable.img_main_banner4, R.drawable.img_main_banner2, R.drawable.img_main_banner3};
		return bannerResourceIdArr;
	}

	@Override
	public SportResultFragment getSportResultFragment() {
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
