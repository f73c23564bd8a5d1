/*
 * Declares the single factory method through which each device builds its home-screen modules.
 */
package com.evrera.e_health.entity.device;

import com.evrera.e_health.entity.Modular;

import java.util.List;

public interface AvailableModularCreater {

    public List<Modular> createAvailableModularList();
}
