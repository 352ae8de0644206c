package com.cv.calendar;

// Replacement for the vendored com.cv.calendar.CalendarView: a month grid (built in code) with the
// month's name and previous/next controls. Each day cell is an ImageView under a TextView, bound
// by CalendarListener.onViewRecycled. Usable from layouts.

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarView extends LinearLayout {

    private static final int CELLS = 42;

    /** First day of the shown month, at midnight. */
    private final Calendar month = Calendar.getInstance();
    private final FrameLayout[] cells = new FrameLayout[CELLS];
    private final TextView[] dateTexts = new TextView[CELLS];
    private final ImageView[] dateImages = new ImageView[CELLS];
    private TextView title;
    private ColorStateList defaultTextColor;
    private CalendarListener listener;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
        refrashCalander();
    }

    /** Shows the current month again and re-binds every day of it through the listener. */
    public void refrashCalander() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        for (int i = 0; i < CELLS; i++) {
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            Date date = day.getTime();
            cells[i].setTag(date);
            cells[i].setVisibility(inMonth ? VISIBLE : INVISIBLE);
            dateTexts[i].setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            dateTexts[i].setTextColor(defaultTextColor);
            dateImages[i].setImageDrawable(null);
            dateImages[i].setBackgroundColor(Color.TRANSPARENT);
            if (inMonth && listener != null) {
                listener.onViewRecycled(date, dateTexts[i], dateImages[i]);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void init() {
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);

        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(arrow("\u2039", -1), new LayoutParams(dp(48), dp(48)));
        title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow("\u203A", 1), new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekDays = new LinearLayout(getContext());
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            name.setText(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            weekDays.addView(name, new LayoutParams(0, dp(32), 1));
        }
        addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout row = null;
        for (int i = 0; i < CELLS; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
            }
            cells[i] = new FrameLayout(getContext());
            dateImages[i] = new ImageView(getContext());
            dateImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
            cells[i].addView(dateImages[i], new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            dateTexts[i] = new TextView(getContext());
            dateTexts[i].setGravity(Gravity.CENTER);
            cells[i].addView(dateTexts[i], new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            cells[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDateSelected((Date) v.getTag(), v);
                    }
                }
            });
            cells[i].setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onDateLongPress((Date) v.getTag(), v);
                    }
                    return true;
                }
            });
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(dp(1), dp(1), dp(1), dp(1));
            row.addView(cells[i], params);
        }
        defaultTextColor = dateTexts[0].getTextColors();
        refrashCalander();
    }

    private TextView arrow(String text, final int step) {
        TextView arrow = new TextView(getContext());
        arrow.setText(text);
        arrow.setGravity(Gravity.CENTER);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, step);
                refrashCalander();
                if (listener != null) {
                    listener.onMonthChanged((Calendar) month.clone(), CalendarView.this);
                }
            }
        });
        return arrow;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
