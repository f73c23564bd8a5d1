/*
 * Holds a display zone's type code and its two variables.
 */
package com.cynovia.domyos;

class DCDisplayZoneParameter {

    static final int DCDisplayZoneTypeArithmetic = 1;

    static final int DCDisplayZoneTypeString = 2;

    static final int DCDisplayZoneTypeClcok = 3;

    int zoneType = 0xFF;

    /**
     * A clock zone stores hour*256+minute here; for example, 13:05 becomes 3333.
     */
    int zoneVariable1 = 0xFFFF;

    int zoneVariable2 = 0xFF;
}
