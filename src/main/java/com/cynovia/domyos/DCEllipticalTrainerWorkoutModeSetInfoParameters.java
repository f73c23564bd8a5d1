/*
 * Elliptical-trainer workout-mode parameters with setters for the inherited torque-resistance and
 * watt fields.
 */
package com.cynovia.domyos;

public class DCEllipticalTrainerWorkoutModeSetInfoParameters extends DCWorkoutModeSetInfoParameters {
	
	public void setTorqueResistanceLevel(int torqueResistanceLevel) {
		// The byte cast keeps only the low 8 bits, so 300 is stored as 44.
		mTorqueResistanceLevel = (byte)torqueResistanceLevel;
	}
	
	public void setWatt(int watt) {
		mWatt = watt;
	}
}
