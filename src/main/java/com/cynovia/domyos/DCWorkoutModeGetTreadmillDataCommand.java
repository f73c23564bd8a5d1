/*
 * Workout-mode treadmill data query, differing from its parent only by compatibility mode 2.
 */
package com.cynovia.domyos;

class DCWorkoutModeGetTreadmillDataCommand extends DCGetTreadmillDataCommand {

    @Override
    protected int getCompatibilityModes() {
        return 2;
    }
}
