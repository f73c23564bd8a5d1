/*
 * Marks bike display zones off by setting one flag per zone. Each setter changes only its own
 * zone's flag from the inherited 0xFF default to 1, so zones whose setters are never called keep
 * 0xFF.
 */
package com.cynovia.domyos;

public class DCBikeDisplayZoneOffParameters extends DCDisplayZoneOffParameters{
    public void setDisplayZone1Off(){
        mDisplayZone1OffParameter = 1;
    }

    public void setDisplayZone2Off(){
        mDisplayZone2OffParameter = 1;
    }

    public void setDisplayZone3Off(){
        mDisplayZone3OffParameter = 1;
    }

    public void setDisplayZone4Off(){
        mDisplayZone4OffParameter = 1;
    }

    public void setDisplayZone5Off(){
        mDisplayZone5OffParameter = 1;
    }

    public void setDisplayZone6Off(){
        mDisplayZone6OffParameter = 1;
    }
}
