/*
 * Elliptical-trainer form of the display-zone-off parameters: each of its six setters marks one
 * inherited zone flag as off by storing 1, and none of them clears a flag.
 */
package com.cynovia.domyos;

public class DCEllipticalTrainerDisplayZoneOffParameters extends DCDisplayZoneOffParameters {
	public void setDisplayZone1Off() {
		mDisplayZone1OffParameter = 1;
	}
	
	public void setDisplayZone2Off() {
		mDisplayZone2OffParameter = 1;
	}
	
	public void setDisplayZone3Off() {
		mDisplayZone3OffParameter = 1;
	}
	
	public void setDisplayZone4Off() {
		mDisplayZone4OffParameter = 1;
	}
	
	public void setDisplayZone5Off() {
		mDisplayZone5OffParameter = 1;
	}
	
	public void setDisplayZone6Off() {
		mDisplayZone6OffParameter = 1;
	}
}
