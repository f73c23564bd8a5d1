package com.cynovia.domyos;

/// The zone 1 display parameter.
public class DCDisplayZone1Parameter extends DCDisplayZoneParameter {

}
