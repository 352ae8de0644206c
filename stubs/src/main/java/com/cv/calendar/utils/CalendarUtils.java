package com.cv.calendar.utils;

// Replacement for the vendored com.cv.calendar.utils.CalendarUtils: date helpers of the calendar
// and the chat. getStringDate is the backend's day format ("dd-MM-yyyy", as appointDate and the
// date part of availableDate), used as the key of the artist's availability.

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {

    private static final String DATE_FORMAT = "dd-MM-yyyy";
    private static final String CHAT_TIME_FORMAT = "dd MMM yyyy, hh:mm a";

    public static String getStringDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(date);
    }

    /** The inverse of getStringDate: the day at midnight. */
    public static Calendar getCalenderFromStringDate(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a " + DATE_FORMAT + " date: " + date, e);
        }
        return calendar;
    }

    /** True for a day before today. */
    public static boolean isPastDay(Date date) {
        return date.before(startOfDay(new Date()).getTime());
    }

    public static boolean isTodayDay(Date date) {
        return startOfDay(date).equals(startOfDay(new Date()));
    }

    public static boolean isPastTime(Calendar calendar) {
        return calendar.getTimeInMillis() < System.currentTimeMillis();
    }

    public static String ConvertMilliSecondsToFormattedDate(Long milliSeconds) {
        return new SimpleDateFormat(CHAT_TIME_FORMAT, Locale.getDefault()).format(new Date(milliSeconds));
    }

    public static String ConvertMilliSecondsToFormattedDate(String milliSeconds) {
        return ConvertMilliSecondsToFormattedDate(Long.valueOf(milliSeconds));
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
