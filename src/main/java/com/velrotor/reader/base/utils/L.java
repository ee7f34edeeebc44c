/*
 * Thin wrappers over android.util.Log at each level, so all logging goes through one class; warn
 * and error also log the throwable's stack trace.
 */
package com.velrotor.reader.base.utils;

import android.util.Log;

public class L {
  public static void verbose(String tag, String message) {
    Log.v(tag, message);
  }

  public static void debug(String tag, String message) {
    Log.d(tag, message);
  }

  public static void info(String tag, String message) {
    Log.i(tag, message);
  }

  public static void warn(String tag, String message, Throwable throwable) {
    Log.w(tag, message, throwable);
  }

  public static void error(String tag, String message, Throwable throwable) {
    Log.e(tag, message, throwable);
  }
}
