/*
 * Describes the OTA update entry as device id 5 with a localized name and icon; each override
 * returns null, an empty array or 0 because it has no programs, modules, banners, result fragment
 * or prefix. The class declares no serialVersionUID, so Java derives one from the class structure,
 * and any change to the class stops earlier serialized copies from reading back.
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

public class OTAUpdate extends Device {

    public static Device createDefaultDevice() {
        Device device = new OTAUpdate();
        device.setDeviceId(5);
        device.setDeviceName(AppContext.getInstance().getString(R.string.ota_update));
        device.setDevicePicResourceId(R.drawable.icon_device_oat_update2);
        return device;
    }

    @Override
    public List<Program> getAvailableProgramList() {
        // Returns null where ElectronicScale returns an empty list.
        return null;
    }

    @Override
    public int[] getBannerResourceIdArr() {
        return new int[0];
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
    public int getDeviceType() {
        // Returns type constant 0, which differs from the device id 5, while the other devices
        // shown use the same number for both.
        return 0;
    }

    @Override
    public List<Modular> createAvailableModularList() {
        return null;
    }

    @Override
    public String getPrefixName() {
        // Returns null where ElectronicScale returns an empty string.
        return null;
    }
}
