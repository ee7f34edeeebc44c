/*
 * Shows a platform date picker that is bounded by the archive's start and end and opens on the
 * date the target grid currently shows. setDateRange must be called before the dialog is created,
 * and the target fragment must be a KioskGridFragment; onCreateDialog and onDateSet both read
 * these. A picked date is written into the grid's own calendar, and then the grid reloads for it.
 */
package com.velrotor.reader.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user pick a date within the archive's range. The pick becomes the target grid's
 * calendar, and the grid loads the catalogs of that date.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
  /** Kept in the arguments, so that a re-created dialog has it too. */
  public void setDateRange(Date startDate, Date endDate) {
    Bundle range = new Bundle();
    range.putSerializable("start", startDate);
    range.putSerializable("end", endDate);
    setArguments(range);
  }

  protected Date date(String key) {
    // requireArguments throws when setDateRange was never called.
    return (Date) requireArguments().getSerializable(key);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Calendar shown = ((KioskGridFragment) getTargetFragment()).calendar;
    DatePickerDialog dialog = new DatePickerDialog(requireContext(), this, shown.get(Calendar.YEAR),
        shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
    dialog.getDatePicker().setMinDate(date("start").getTime());
    dialog.getDatePicker().setMaxDate(date("end").getTime());
    return dialog;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    KioskGridFragment grid = (KioskGridFragment) getTargetFragment();
    grid.calendar.set(year, month, dayOfMonth);
    // The grid's calendar itself is changed, not a copy; month is zero-based, as Calendar expects.
    grid.loadProvisionalsForDate(grid.calendar, true);
  }
}
