package com.cynovia.domyos;

/// The parameters for setting info on bike equipment running in setting mode
public class DCBikeSettingModeSetInfoParameters extends DCSettingModeSetInfoParameters {
}
