/*
 * Wraps android.util.Log behind a static level threshold. Each method logs only when level is at
 * least its own rank, from 1 for verbose up to 5 for error. The default of 10 enables every
 * method, and 0 silences all output.
 */
package com.velsavik.sdk.util;

import android.util.Log;

public class Logger {
  public static int level = 10;

  private static String TAG = "VelsaVik";

  public static void verbose(String msg) {
    if (Logger.level >= 1) {
      Log.v(TAG, msg);
    }
  }

  public static void debug(String msg) {
    if (Logger.level >= 2) {
      Log.d(TAG, msg);
    }
  }

  public static void debug(String appTag, String msg) {
    if (Logger.level >= 2) {
      Log.d(appTag, msg);
    }
  }

  public static void info(String msg) {
    if (Logger.level >= 3) {
      Log.i(TAG, msg);
    }
  }

  public static void info(String appTag, String msg) {
    if (Logger.level >= 3) {
      Log.i(appTag, msg);
    }
  }

  public static void warn(String msg, Throwable throwable) {
    // The overloads that take a Throwable skip null messages entirely.
    if (Logger.level >= 4 && msg != null) {
      Log.w(TAG, msg, throwable);
    }
  }

  public static void error(String msg) {
    if (Logger.level >= 5) {
      Log.e(TAG, msg);
    }
  }

  public static void error(String appTag, String msg) {
    if (Logger.level >= 5) {
      Log.e(appTag, msg);
    }
  }

  public static void error(String msg, Throwable throwable) {
    if (Logger.level >= 5 && msg != null) {
      Log.e(TAG, msg, throwable);
    }
  }
}
