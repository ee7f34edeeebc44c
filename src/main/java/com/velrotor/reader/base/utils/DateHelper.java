/*
 * Rewrites a server date from yyyy-MM-dd into any pattern, using the default locale.
 */
package com.velrotor.reader.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateHelper {
  /** A yyyy-MM-dd date written with pattern, or the date as given when it does not parse. */
  public static String formatDate(String date, String pattern) {
    try {
      // Both formatters are created on each call, so none is shared between threads; an input that
      // does not parse comes back unchanged.
      return new SimpleDateFormat(pattern, Locale.getDefault())
          .format(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
    } catch (ParseException e) {
      return date;
    }
  }
}
