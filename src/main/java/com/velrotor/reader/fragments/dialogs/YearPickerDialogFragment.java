/*
 * Builds the list of years from the inherited range arguments and sends a pick through the
 * inherited onDateSet with a null picker, so the grid update happens in one place.
 */
package com.velrotor.reader.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Offers the years of the archive's range, newest first; a pick loads that year's first day.
 */
public class YearPickerDialogFragment extends DatePickerDialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date("end"));
    int newest = calendar.get(Calendar.YEAR);
    calendar.setTime(date("start"));
    // The count is inclusive, so a start and end in the same year give one entry.
    String[] years = new String[newest - calendar.get(Calendar.YEAR) + 1];
    for (int i = 0; i < years.length; i++) {
      years[i] = String.valueOf(newest - i);
    }
    return new AlertDialog.Builder(requireContext())
        .setItems(years, (dialog, which) -> onDateSet(null, newest - which, Calendar.JANUARY, 1))
        .create();
  }
}
