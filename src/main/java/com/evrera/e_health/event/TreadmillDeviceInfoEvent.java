/*
 * Event for treadmill device-information reads and remote checks, optionally carrying raw bytes.
 */
package com.evrera.e_health.event;

public class TreadmillDeviceInfoEvent {
    public static final int ACTION_READ_INFORMATION_SUCCEED = 1;
    public static final int ACTION_REMOTE_CHECKING = 2;
    public static final int ACTION_REMOTE_CHECKED = 3;
    /**
     * Both constructors overwrite this default.
     */
    public int action=ACTION_READ_INFORMATION_SUCCEED;
    public byte[] bytes;
    public TreadmillDeviceInfoEvent(int action){
        this.action = action;
    }
    /**
     * Passing bytes always makes this a remote-checking event. bytes is stored by reference, not
     * copied.
     */
    public TreadmillDeviceInfoEvent(byte[] bytes){
        this.action = ACTION_REMOTE_CHECKING;
        this.bytes = bytes;
    }
}
