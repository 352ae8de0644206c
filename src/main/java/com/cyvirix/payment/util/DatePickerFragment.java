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

    public void setListner(DatePickerEvent c) {
        listner = c;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
        dpd.getDatePicker().setMaxDate(c.getTimeInMillis());
        return dpd;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
        if (listner != null)
            listner.onDateSet(i, i1, i2);
    }

    public interface DatePickerEvent {
        public void onDateSet(int i, int i1, int i2);
    }
}
