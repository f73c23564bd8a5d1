package com.evrera.e_health.otaUpdate.utils;

import java.util.UUID;

/**
 * The OTA (bootloader) service a console offers while in its bootloader. Its one characteristic
 * takes the bootloader packets as writes and gives the replies as notifications, which are turned
 * on through the client characteristic configuration descriptor.
 */
public class UUIDDatabase {

    public static final UUID UUID_OTA_UPDATE_SERVICE = UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b");

    public static final UUID UUID_OTA_UPDATE_CHARACTERISTIC = UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b");

    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
