/*
 * Gives every caller the same private preferences file through the application context, and
 * provides boolean reads that default to false.
 */
package com.velrotor.reader.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.Application;

public class ReaderPreferenceUtilities {
  public static SharedPreferences getPreferences() {
    return Application.getAppContext().getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
  }

  public static boolean getBoolean(String key) {
    return getBoolean(key, false);
  }

  public static boolean getBoolean(String key, boolean defaultValue) {
    return getPreferences().getBoolean(key, defaultValue);
  }
}
