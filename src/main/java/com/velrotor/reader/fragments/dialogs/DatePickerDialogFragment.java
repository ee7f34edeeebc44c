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
  protected Date startDate;
  protected Date endDate;

  public void setDateRange(Date startDate, Date endDate) {
    this.startDate = startDate;
    this.endDate = endDate;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Calendar shown = ((KioskGridFragment) getTargetFragment()).calendar;
    DatePickerDialog dialog = new DatePickerDialog(requireContext(), this, shown.get(Calendar.YEAR),
        shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
    dialog.getDatePicker().setMinDate(startDate.getTime());
    dialog.getDatePicker().setMaxDate(endDate.getTime());
    return dialog;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    KioskGridFragment grid = (KioskGridFragment) getTargetFragment();
    grid.calendar.set(year, month, dayOfMonth);
    grid.loadProvisionalsForDate(grid.calendar, true);
  }
}
