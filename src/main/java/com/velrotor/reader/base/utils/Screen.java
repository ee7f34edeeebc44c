/*
 * Reads the size class from the app's current configuration on every call, masking screenLayout so
 * that its other layout bits do not affect the comparison.
 */
package com.velrotor.reader.base.utils;

import android.content.res.Configuration;

import com.velrotor.reader.Application;

public class Screen {
  private static int size() {
    return Application.getAppResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
  }

  public static boolean isLargeScreen() {
    return size() == Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static boolean isExtraLargeScreen() {
    return size() == Configuration.SCREENLAYOUT_SIZE_XLARGE;
  }
}
