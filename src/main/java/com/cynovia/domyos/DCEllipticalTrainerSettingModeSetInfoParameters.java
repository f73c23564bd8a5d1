/*
 * Elliptical-trainer setting-mode parameters that add nothing beyond the inherited ones.
 */
package com.cynovia.domyos;

public class DCEllipticalTrainerSettingModeSetInfoParameters extends DCSettingModeSetInfoParameters {
	
	public DCEllipticalTrainerSettingModeSetInfoParameters() {
	}
}
