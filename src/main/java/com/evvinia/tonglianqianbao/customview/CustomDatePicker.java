/*
 * Lets the user pick a moment inside fixed bounds and reports it as text in FORMAT. It uses the
 * platform date dialog, followed by a 24-hour time dialog when times are allowed. The bounds are
 * parsed once in the constructor. show parses the initial value, clamps it into the bounds and
 * opens the dialogs, and deliver formats the final Calendar for the listener. canShowTime is read
 * in show and read again when the date is set.
 */
package com.evvinia.tonglianqianbao.customview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date (and, when allowed, a time) between two bounds; the choice comes back as
 * "yyyy-MM-dd HH:mm".
 */
public class CustomDatePicker {

    public interface OnDateSelectedListener {
        void onDateSelected(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private final Context context;
    private final OnDateSelectedListener listener;
    private final Date start;
    private final Date end;
    private boolean canShowTime = true;
    private boolean canScroll = true;

    /** start and end as "yyyy-MM-dd HH:mm". */
    public CustomDatePicker(Context context, OnDateSelectedListener listener, String start, String end) {
        this.context = context;
        this.listener = listener;
        // A bound that does not match FORMAT throws IllegalArgumentException here, so a bad bound
        // fails at construction and not when the picker is shown.
        this.start = parse(start);
        this.end = parse(end);
    }

    private static Date parse(String text) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a yyyy-MM-dd HH:mm time: " + text);
        }
    }

    public void setCanShowTime(boolean canShowTime) {
        this.canShowTime = canShowTime;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /** Opens on the given "yyyy-MM-dd[ HH:mm]" (clamped to the bounds). */
    public void show(String time) {
        final Calendar selected = Calendar.getInstance();
        // Null becomes empty text, which fails to parse, so the picker opens on the start bound.
        String text = time == null ? "" : time.trim();
        try {
            // Text length picks the pattern: a 16-character day-and-time string uses FORMAT, while
            // a 10-character day uses the day-only pattern and lands at midnight.
            selected.setTime(new SimpleDateFormat(text.length() > 10 ? FORMAT : "yyyy-MM-dd", Locale.CHINA).parse(text));
        } catch (ParseException e) {
            selected.setTime(start);
        }
        // Clamping runs after parsing, so a value outside the range opens on the nearer bound.
        if (selected.getTime().before(start)) selected.setTime(start);
        if (selected.getTime().after(end)) selected.setTime(end);
        if (!canShowTime) {
            selected.set(Calendar.HOUR_OF_DAY, 0);
            selected.set(Calendar.MINUTE, 0);
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The dialog gives a zero-based month, matching Calendar. The hour and minute
                // already in selected are kept until the time dialog replaces them.
                selected.set(year, month, day);
                if (canShowTime) {
                    new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            selected.set(Calendar.HOUR_OF_DAY, hour);
                            selected.set(Calendar.MINUTE, minute);
                            deliver(selected);
                        }
                    }, selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE), true).show();
                } else {
                    deliver(selected);
                }
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        // These bounds limit which days the dialog lets the user pick.
        dialog.getDatePicker().setMinDate(start.getTime());
        dialog.getDatePicker().setMaxDate(end.getTime());
        dialog.show();
    }

    private void deliver(Calendar selected) {
        // Uses a new formatter for each call, in the same pattern as the bounds, so the result can
        // be passed back into show or used as a bound.
        if (listener != null) listener.onDateSelected(new SimpleDateFormat(FORMAT, Locale.CHINA).format(selected.getTime()));
    }
}
