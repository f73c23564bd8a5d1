/*
 * Treadmill setting-mode parameters, inheriting everything from DCSettingModeSetInfoParameters
 * unchanged.
 */
package com.cynovia.domyos;

public class DCTreadmillSettingModeSetInfoParameters extends DCSettingModeSetInfoParameters {

}
