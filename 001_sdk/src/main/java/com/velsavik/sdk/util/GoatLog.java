/*
 * Wraps android.util.Log and gates each call on one shared numeric level: verbose needs logLevel
 * at least 1, debug 2, info 3, warn 4 and error 5.
 */
package com.velsavik.sdk.util;

import android.util.Log;

/**
 * 日志打印类
 *
 */
public class GoatLog {

    private static String logTag = "VelsaVik";

    /**
     * Public and mutable; the default of 10 enables every level, and 0 or below silences all
     * output.
     */
    public static int logLevel = 10;

    public static void verbose( String msg) {
        if (logLevel >=1) {
            Log.v(logTag, msg);
        }
    }

    public static void debug( String msg) {
        if (logLevel >=2) {
            Log.d(logTag, msg);
        }
    }

    public static void debugWithTag(String tag, String msg) {
        if (logLevel >=2) {
            Log.d(tag, msg);
        }
    }

    public static void info( String msg) {
        if (logLevel>=3) {
            Log.i(logTag, msg);
        }
    }

    public static void infoWithTag(String tag, String msg) {
        if (logLevel>=3) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String msg, Throwable tr) {
        if (logLevel >=4) {
            // A null message is dropped instead of being passed to Log.
            if (null != msg)
                Log.w(logTag, msg, tr);
        }
    }

    public static void error(String msg) {
        if (logLevel >=5) {
            Log.e(logTag, msg);
        }
    }

    public static void errorWithTag(String tag,String msg) {
        if (logLevel >=5) {
            Log.e(tag, msg);
        }
    }

    public static void errorWithThrowable(String msg, Throwable tr) {
        if (logLevel >=5) {
            if (null != msg)
                Log.e(logTag, msg, tr);
        }
    }

}
