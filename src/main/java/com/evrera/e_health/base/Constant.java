package com.evrera.e_health.base;

import android.util.SparseIntArray;

import com.evrera.e_health.R;

/**
 * App-wide constants, grouped by use.
 */
public class Constant {

    /**
     * Base URLs. Each can be set by a system property; all end in "/".
     */
    public static class UrlPath {
        public static final String WEB_SERVER_URL = System.getProperty("ehealth.server.url", "http://localhost:8080/");
        public static final String GOOGLE_MAP_API_URL = System.getProperty("ehealth.mapapi.url", "http://localhost:8080/maps/");
        public static final String GOOGLE_ROADS_API_URL = System.getProperty("ehealth.mapapi.url", "http://localhost:8080/maps/");
        public static final String USER_AVATAR_URL_PREFIX = WEB_SERVER_URL + "avatar/";
    }

    public static class Values {
        /**
         * The server's code for a request that succeeded.
         */
        public static final int RESPONSE_SUCCESS = 0;
        /**
         * The token sent while no user is logged in.
         */
        public static final String TOKEN = "anonymous";
        public static final String NET_EMPTY_MESSAGE = "The server sent an empty answer";
        public static final String NET_ERROR_MESSAGE = "Network error, please try again";
    }

    public static class MapConfiguration {
        public static final String GOOGLE_MAP_API_KEY = System.getProperty("ehealth.mapapi.key", "");
        public static final float DEFAULT_ZOOM_LEVEL = 16f;
    }

    /**
     * Reply tags of the F2 console protocol.
     */
    public static class Command {
        /**
         * The console's error reply.
         */
        public static final int CMD_0XDE = 0xde;
    }

    /**
     * The mode byte of the set-mode frame (0xC4): bit0 workout mode, bit1 follow the information
     * the app sends, bit2 intensity in RPM/WATT rather than levels. 0 returns the console to its
     * menu (quick start).
     */
    public static class SportMode {
        public static final int NORMAL = 0;
        public static final int PROGRAM = 1;
        public static final int HRC = 3;
        public static final int WATT = 5;
    }

    /**
     * Icon for each device type (Device.getDeviceType(), the "etype" of sport data).
     */
    public static class DeviceIcons {
        public static final SparseIntArray icons = new SparseIntArray();

        static {
            icons.put(1, R.drawable.icon_device_bike);
            icons.put(2, R.drawable.icon_device_rowing_machine);
            icons.put(3, R.drawable.icon_device_treadmill);
            icons.put(4, R.drawable.icon_device_elliptical_machine);
        }
    }
}
