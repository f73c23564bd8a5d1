/*
 * Holds six per-zone display-off flag bytes for subclasses to set.
 */
package com.cynovia.domyos;

class DCDisplayZoneOffParameters {

    /**
     * Each flag starts at 0xFF, and the bike subclass setters replace it with 1.
     */
    byte mDisplayZone1OffParameter = (byte)0xFF;
    byte mDisplayZone2OffParameter = (byte)0xFF;
    byte mDisplayZone3OffParameter = (byte)0xFF;
    byte mDisplayZone4OffParameter = (byte)0xFF;
    byte mDisplayZone5OffParameter = (byte)0xFF;
    byte mDisplayZone6OffParameter = (byte)0xFF;
}
