/*
 * Event carrying a single action code, currently only the finish-self request.
 */
package com.evrera.e_health.event;

public class CommonEvent {
    public static final int ACTION_FINISH_SELF = 1;
    public int action;

    public CommonEvent(int action) {
        this.action = action;
    }
}
