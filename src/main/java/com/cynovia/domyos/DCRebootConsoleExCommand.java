/*
 * Reuses DCRebootConsoleCommand as is, overriding only the compatibility modes value, which it
 * sets to 3.
 */
package com.cynovia.domyos;

class DCRebootConsoleExCommand extends DCRebootConsoleCommand{

    @Override
    protected int getCompatibilityModes() {
        return 3;
    }

}
