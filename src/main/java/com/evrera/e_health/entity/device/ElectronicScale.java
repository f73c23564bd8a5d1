/*
 * Describes device 6, the electronic scale, whose overrides return only empty or null values: an
 * empty program list, a null result fragment, a score of 0, an empty banner array, a null module
 * list and an empty prefix. Unlike the other factories shown, it sets its name from a literal
 * string rather than from a string resource.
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

public class ElectronicScale extends Device {

    private static final long serialVersionUID = -6726959829734335186L;

    public static Device createDefaultDevice() {
        Device device = new ElectronicScale();
        device.setDeviceId(6);
        device.setDeviceName("Electronic Scale");
        device.setDevicePicResourceId(R.drawable.icon_device_electronic_scale);
        return device;
    }

    @Override
    public List<Program> getAvailableProgramList() {
        return new ArrayList<>();
    }

    /**
     * Returns null, so any caller that uses the result without checking it gets a
     * NullPointerException.
     */
    @Override
    public BikeSportResultFragment getSportResultFragment() {
        return null;
    }

    @Override
    public int calSportScore(SportData sportData, SportTarget sportTarget) {
        return 0;
    }

    @Override
    public int[] getBannerResourceIdArr() {
        return new int[0];
    }

    @Override
    public int getDeviceType() {
        return 6;
    }

    /**
     * Returns null rather than an empty list, unlike getAvailableProgramList in this class.
     */
    @Override
    public List<Modular> createAvailableModularList() {
        return null;
    }

    @Override
    public String getPrefixName() {
        return "";
    }
}
