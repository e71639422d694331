/*
 * Attaches click listeners to EditText fields that open a date or time dialog seeded from the
 * field's current text, and writes the picked value back through updateDateLabel or
 * updateTimeLabel. Each click builds a fresh Calendar that both seeds the dialog and receives the
 * pick, so nothing is shared between clicks or fields. updateTomorrowDate fills a field directly,
 * without a dialog.
 */
package com.branovex.client.Library;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time pickers for the form fields. Dates are written as dd-MM-yyyy and times as HH:mm.
 * The flags of a date limit the picker: pastOnly allows no day after today, futureOnly no day
 * before today. The third flag is taken by the callers and leaves the date as it is.
 */
public class CustomDatePicker {
    /**
     * Formats are built with Locale.US at each use, so digits stay ASCII whatever the device
     * language and the written text parses back with the same pattern on the next click.
     */
    static final String DATE_FORMAT = "dd-MM-yyyy";
    static final String TIME_FORMAT = "HH:mm";

    public void dateListener(final EditText editText, final Context context, final boolean pastOnly,
                             final boolean futureOnly, boolean third) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar lv_calendar = Calendar.getInstance();
                try {
                    // A parsed date lands at midnight; the dialog reads only year, month and day
                    // from it.
                    lv_calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(editText.getText().toString()));
                } catch (ParseException e) {
                    // An empty or unreadable field starts from today.
                }
                DatePickerDialog lv_dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The picker's month is zero-based like Calendar.MONTH, so it passes
                        // through unchanged.
                        lv_calendar.set(year, month, day);
                        updateDateLabel(editText, lv_calendar, pastOnly, futureOnly, false, context);
                    }
                }, lv_calendar.get(Calendar.YEAR), lv_calendar.get(Calendar.MONTH), lv_calendar.get(Calendar.DAY_OF_MONTH));
                if (pastOnly) {
                    // With pastOnly the latest selectable day is today, taken from the current
                    // moment.
                    lv_dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
                if (futureOnly) {
                    // Set one second before now, so that today itself stays at or after the
                    // minimum.
                    lv_dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                }
                lv_dialog.show();
            }
        });
    }

    public void updateDateLabel(EditText editText, Calendar calendar, boolean pastOnly, boolean futureOnly,
                                boolean third, Context context) {
        editText.setText(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime()));
    }

    public void updateTomorrowDate(EditText editText) {
        Calendar lv_calendar = Calendar.getInstance();
        lv_calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar.add rolls over month and year, so on the last day of a month this gives the
        // first day of the next.
        editText.setText(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(lv_calendar.getTime()));
    }

    public void timeListener(final EditText editText, final Context context) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar lv_calendar = Calendar.getInstance();
                try {
                    // HH:mm parses to that hour and minute on the epoch day; only those two fields
                    // seed the dialog and are replaced by the pick.
                    lv_calendar.setTime(new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(editText.getText().toString()));
                } catch (ParseException e) {
                    // An empty or unreadable field starts from now.
                }
                // The final true selects the 24-hour clock, matching the HH pattern: nine in the
                // evening shows as 21:00.
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        lv_calendar.set(Calendar.HOUR_OF_DAY, hour);
                        lv_calendar.set(Calendar.MINUTE, minute);
                        updateTimeLabel(editText, lv_calendar);
                    }
                }, lv_calendar.get(Calendar.HOUR_OF_DAY), lv_calendar.get(Calendar.MINUTE), true).show();
            }
        });
    }

    public void updateTimeLabel(EditText editText, Calendar calendar) {
        editText.setText(new SimpleDateFormat(TIME_FORMAT, Locale.US).format(calendar.getTime()));
    }
}
