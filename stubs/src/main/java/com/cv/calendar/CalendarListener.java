package com.cv.calendar;

// Replacement for the vendored com.cv.calendar.CalendarListener: the callbacks of CalendarView.

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public interface CalendarListener {

    void onDateSelected(Date date, View view);

    /** Gets the first day of the month now shown (a copy the listener may change). */
    void onMonthChanged(Calendar monthChanged, View view);

    /** Binds one day cell of the shown month; called for every day on each refresh. */
    void onViewRecycled(Date date, TextView dateText, ImageView dateImage);

    void onDateLongPress(Date date, View view);
}
