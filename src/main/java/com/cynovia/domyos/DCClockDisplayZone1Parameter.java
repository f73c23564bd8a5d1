package com.cynovia.domyos;

/// The zone 1 display parameter for showing clock.
public class DCClockDisplayZone1Parameter extends DCDisplayZone1Parameter {
    /// Initializer.
    /// - parameters:
    ///   - hour: the hour value.
    ///   - minute: the minute value.
    public DCClockDisplayZone1Parameter(int hour, int minute) {
        super();
        zoneType = DCDisplayZoneTypeClcok;
        // Hour goes in the high byte and minute in the low byte: 13:45 gives 3373.
        zoneVariable1 = hour*256+minute;
    }
}
