/*
 * Shows a date-picker dialog that opens on today's date and blocks later dates. It then forwards
 * the picked year, month and day to a listener set through setListner. The listener is optional,
 * and without one the pick is dropped.
 */
package com.cyvirix.payment.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public DatePickerEvent listner;

    public DatePickerFragment() {
        // Required empty public constructor
    }

    public void setListner(DatePickerEvent listener) {
        listner = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
        // Capping the maximum at the current instant rules out future days while keeping today
        // selectable.
        dpd.getDatePicker().setMaxDate(c.getTimeInMillis());
        return dpd;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // With no listener the chosen date is ignored. The month is zero-based as in Calendar, so
        // a pick in March passes 2.
        if (listner != null)
            listner.onDateSet(year, month, dayOfMonth);
    }

    public interface DatePickerEvent {
        public void onDateSet(int year, int month, int dayOfMonth);
    }
}
