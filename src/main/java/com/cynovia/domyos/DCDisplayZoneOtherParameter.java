package com.cynovia.domyos;

/// The zone 2~6 display parameter.
public class DCDisplayZoneOtherParameter extends DCDisplayZoneParameter {

}
