package com.cynovia.domyos;

/// The parameters for setting info on equipment running in setting mode
public class DCSettingModeSetInfoParameters extends DCSetInfoParameters {
}
