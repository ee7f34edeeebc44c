/*
 * Static lookups through the application's resources and context, for callers without a Context of
 * their own.
 */
package com.velrotor.reader.utilities.android;

import android.util.TypedValue;

import com.velrotor.reader.Application;

public class ResourcesUtilities {
  public static CharSequence getText(int id) {
    return Application.getAppResources().getText(id);
  }

  /** The toolbar's height, which content below the toolbar keeps free at its top. */
  public static int getTopPadding() {
    TypedValue value = new TypedValue();
    // Resolving with true follows references, so value.data holds the dimension itself, which
    // complexToDimensionPixelSize turns into pixels for the display.
    Application.getAppContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true);
    return TypedValue.complexToDimensionPixelSize(value.data, Application.getAppResources().getDisplayMetrics());
  }
}
