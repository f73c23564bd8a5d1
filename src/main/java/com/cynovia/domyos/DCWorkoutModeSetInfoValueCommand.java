/*
 * Workout-mode set-info command, differing from its parent only by compatibility mode 2.
 */
package com.cynovia.domyos;

class DCWorkoutModeSetInfoValueCommand extends DCSetInfoValueCommand {

    @Override
    protected int getCompatibilityModes() {
        return 2;
    }

}
