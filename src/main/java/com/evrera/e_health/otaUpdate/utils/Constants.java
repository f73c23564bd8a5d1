package com.evrera.e_health.otaUpdate.utils;

import java.util.UUID;

/**
 * The console's own service, over which it takes DC commands (com.cynovia.domyos): requests are
 * written to the write characteristic, replies come as notifications of the notify characteristic.
 */
public class Constants {

    public static final UUID UUID_CUSTOM_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_CUSTOM_WRITE_CHARACTERISTIC = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_CUSTOM_NOTIFY_CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
}
