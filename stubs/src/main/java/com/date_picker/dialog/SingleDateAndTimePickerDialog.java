package com.date_picker.dialog;

// Replacement for the vendored com.date_picker.dialog.SingleDateAndTimePickerDialog: a dialog
// (built in code) with wheels for the day, hour, minute and AM/PM. OK hands the chosen time to
// Listener.onDateSelected; Listener.onDistroy is called whenever the dialog goes away.

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SingleDateAndTimePickerDialog {

    /** How many days before and after today the day wheel offers. */
    private static final int DAYS = 365;

    public interface Listener {
        void onDateSelected(Calendar calendar);

        void onDistroy();
    }

    public static class Builder {

        private final Context context;
        private boolean bottomSheet;
        private boolean curved;
        private boolean mustBeOnFuture;
        private int titleTextColor = Color.WHITE;
        private String title;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Shows the dialog at the bottom of the screen, full width. */
        public Builder bottomSheet() {
            bottomSheet = true;
            return this;
        }

        /** Rounds the dialog's corners. */
        public Builder curved() {
            curved = true;
            return this;
        }

        public Builder titleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** Offers no day before today and turns a past time back to now. */
        public Builder mustBeOnFuture() {
            mustBeOnFuture = true;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            new SingleDateAndTimePickerDialog(this).show();
        }
    }

    private final Builder builder;
    /** Midnight of the first day on the day wheel. */
    private final Calendar firstDay = Calendar.getInstance();
    private NumberPicker days;
    private NumberPicker hours;
    private NumberPicker minutes;
    private NumberPicker amPm;

    private SingleDateAndTimePickerDialog(Builder builder) {
        this.builder = builder;
    }

    private void show() {
        Context context = builder.context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        float radius = builder.curved ? dp(16) : 0;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(radius);
        root.setBackground(background);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable headerBackground = new GradientDrawable();
        headerBackground.setColor(primaryColor(context));
        headerBackground.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        header.setBackground(headerBackground);
        TextView titleView = new TextView(context);
        titleView.setText(builder.title);
        titleView.setTextColor(builder.titleTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(dp(16), dp(12), dp(16), dp(12));
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView ok = new TextView(context);
        ok.setText(android.R.string.ok);
        ok.setTextColor(builder.titleTextColor);
        ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ok.setPadding(dp(16), dp(12), dp(16), dp(12));
        header.addView(ok);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 0);
        firstDay.set(Calendar.MILLISECOND, 0);
        if (!builder.mustBeOnFuture) {
            firstDay.add(Calendar.DAY_OF_MONTH, -DAYS);
        }
        int dayCount = builder.mustBeOnFuture ? DAYS + 1 : 2 * DAYS + 1;
        String[] dayNames = new String[dayCount];
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        Calendar day = (Calendar) firstDay.clone();
        for (int i = 0; i < dayCount; i++) {
            dayNames[i] = dayFormat.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(dp(8), dp(8), dp(8), dp(8));
        days = wheel(wheels, 0, dayCount - 1, dayNames, 2);
        days.setWrapSelectorWheel(false);
        hours = wheel(wheels, 1, 12, null, 1);
        minutes = wheel(wheels, 0, 59, null, 1);
        minutes.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.getDefault(), "%02d", value);
            }
        });
        amPm = wheel(wheels, 0, 1, new DateFormatSymbols().getAmPmStrings(), 1);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showNow();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selected = getSelected();
                if (builder.mustBeOnFuture && selected.getTimeInMillis() < System.currentTimeMillis()) {
                    showNow();
                    return;
                }
                if (builder.listener != null) {
                    builder.listener.onDateSelected(selected);
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (builder.listener != null) {
                    builder.listener.onDistroy();
                }
            }
        });
        dialog.setContentView(root);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (builder.bottomSheet) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private NumberPicker wheel(LinearLayout parent, int min, int max, String[] names, float weight) {
        NumberPicker picker = new NumberPicker(builder.context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(names);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    /** Turns the wheels to the current time (the next minute when it must be in the future). */
    private void showNow() {
        Calendar now = Calendar.getInstance();
        if (builder.mustBeOnFuture) {
            now.add(Calendar.MINUTE, 1);
        }
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long dayMillis = 24L * 60 * 60 * 1000;
        // Rounded, since a day is an hour shorter or longer at a daylight-saving change.
        days.setValue(Math.round((today.getTimeInMillis() - firstDay.getTimeInMillis()) / (float) dayMillis));
        int hour = now.get(Calendar.HOUR);
        hours.setValue(hour == 0 ? 12 : hour);
        minutes.setValue(now.get(Calendar.MINUTE));
        amPm.setValue(now.get(Calendar.AM_PM));
    }

    private Calendar getSelected() {
        Calendar selected = (Calendar) firstDay.clone();
        selected.add(Calendar.DAY_OF_MONTH, days.getValue());
        selected.set(Calendar.HOUR_OF_DAY, hours.getValue() % 12 + 12 * amPm.getValue());
        selected.set(Calendar.MINUTE, minutes.getValue());
        return selected;
    }

    private static int primaryColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.DKGRAY;
    }

    private int dp(int value) {
        return Math.round(value * builder.context.getResources().getDisplayMetrics().density);
    }
}
