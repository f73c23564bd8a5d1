/*
 * Static logging helper that sends messages to Android logcat at a chosen level, under a fixed
 * default tag unless the caller passes one. Every level method goes through show, which splits
 * long messages into chunks and prints only while a shared static flag is on. enableLog and
 * disableLog flip that flag for all callers at once.
 */
package com.evrera.e_health.otaUpdate.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * 日志打印
 */

public class Logger {
    private static Context mContext;
    /**
     * Tag used by every one-argument level method; only d has an overload that takes its own tag.
     */
    private static String mLogTag ="CySmart Android";
    /**
     * Shared switch read by both show overloads; it starts on, so output appears until disableLog
     * is called.
     */
    private static boolean mLogflag = true;
    private static File mDataLoggerDirectory;
    private static File mDataLoggerFile;
    private static File mDataLoggerOldFile;

    public static void d(String msg) {
        show(Log.DEBUG, mLogTag, msg);
    }

    public static void d(String tag, String msg) {
        show(Log.DEBUG, tag, msg);
    }

    public static void w(String msg) {
        show(Log.WARN, mLogTag, msg);
    }

    public static void i(String msg) {
        show(Log.INFO, mLogTag, msg);
    }

    public static void e(String msg) {
        show(Log.ERROR, mLogTag, msg);
    }

    public static void v(String msg) {
        show(Log.VERBOSE, mLogTag, msg);
    }

    public static void datalog(String msg) {
        saveLogData(msg);
    }

    private static void show(int level, String tag, String msg) {

        // Logcat truncates long entries, so print them in 4000-character chunks
        if (msg.length() > 4000) {
            // This length line goes straight to Log.i, so it prints even while mLogflag is off.
            Log.i("Length ", msg.length() +"");
            // Trace for a 9000-character message: two 4000-character chunks are printed through
            // the recursive call, and the remaining 1000 characters fall through to the switch
            // below.
            while (msg.length() > 4000) {
                String logContent = msg.substring(0, 4000 );
                msg = msg.substring(4000, msg.length());
                show(level,tag,logContent);
            }
        }

        if (mLogflag) {
            // A level other than the six cases, for example a raw int from a caller, prints
            // nothing.
            switch (level) {
                case Log.VERBOSE:
                    Log.v(tag, msg);
                    break;
                case Log.DEBUG:
                    Log.d(tag, msg);
                    break;
                case Log.INFO:
                    Log.i(tag, msg);
                    break;
                case Log.WARN:
                    Log.w(tag, msg);
                    break;
                case Log.ERROR:
                    Log.e(tag, msg);
                    break;
                case Log.ASSERT:
                    Log.wtf(tag, msg);
                    break;
            }
        }
    }
    private static void show(Exception error) {
        try {
            if (mLogflag)
                error.printStackTrace();

        } catch (NullPointerException e) {
            show(e);
        }
    }
    /**
     * Returns the flag's new value, so the result is always true here and always false from
     * disableLog.
     */
    public static boolean enableLog() {
        mLogflag = true;
        return mLogflag;
    }

    public static boolean disableLog() {
        mLogflag = false;
        return mLogflag;
    }

    public static void createDataLoggerFile(Context context) {
    }

    private static void saveLogData(String msg) {
    }

    public static void deleteOLDFiles() {
    }
}
