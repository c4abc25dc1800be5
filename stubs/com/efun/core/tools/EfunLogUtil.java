/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): its log switches.
 */
package com.efun.core.tools;

public class EfunLogUtil {

    private static boolean debug;
    private static boolean info;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void enableInfo(boolean enable) {
        info = enable;
    }
}
