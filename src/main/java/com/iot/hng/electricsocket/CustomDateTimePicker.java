/*
 * Wraps an AlertDialog that holds a date picker, a time picker and two check boxes; the dialog is
 * built once in the constructor and shown again on each showDialog call. Set reads both pickers
 * into a Calendar with seconds at zero and hands the listener that moment in many forms at once.
 * Reset and Cancel only forward to the listener. setDate and set24HourFormat change the pickers
 * directly, so whatever the user leaves untouched is what Set reports.
 */
package com.iot.hng.electricsocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A dialog that picks a date and a time, whether to switch on or off then, and whether every day.
 */
public class CustomDateTimePicker {

    /**
     * Receives the dialog's outcome; each callback runs from a button click on the main thread.
     */
    public interface ICustomDateTimeListener {
        /**
         * monthNumber is Calendar's 0-based month and sec is always 0. scheduleOnOff is "1" when
         * the turn-on box is checked and "2" otherwise. scheduleEveryday is "YES" or "NO".
         */
        void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
                   String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName,
                   int hour24, int hour12, int min, int sec, String AM_PM, String scheduleOnOff, String scheduleEveryday);

        void onReset();

        void onCancel();
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final CheckBox turnOn;
    private final CheckBox everyDay;
    private final AlertDialog dialog;

    public CustomDateTimePicker(Activity activity, final ICustomDateTimeListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.date_time_picker, null);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        turnOn = (CheckBox) view.findViewById(R.id.turn_on);
        everyDay = (CheckBox) view.findViewById(R.id.every_day);
        dialog = new AlertDialog.Builder(activity).setView(view)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        Calendar c = Calendar.getInstance();
                        // Calendar.getInstance starts from the current time, so the milliseconds
                        // field keeps its current value; only the listed fields and the seconds
                        // are replaced.
                        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute(), 0);
                        Date date = c.getTime();
                        // Calendar.HOUR is 0 for both midnight and noon, so 0 is shown as 12. For
                        // example, 15:04 gives HOUR 3 and PM, while 00:30 gives 12 and AM.
                        int hour12 = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
                        listener.onSet(dialog, c, date, c.get(Calendar.YEAR), format("MMMM", date), format("MMM", date),
                                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), format("EEEE", date), format("EEE", date),
                                c.get(Calendar.HOUR_OF_DAY), hour12, c.get(Calendar.MINUTE), 0,
                                c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM",
                                turnOn.isChecked() ? "1" : "2", everyDay.isChecked() ? "YES" : "NO");
                    }
                })
                .setNeutralButton("Reset", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onReset();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                })
                .create();
    }

    /**
     * Uses the default locale, so month and weekday names follow the device language.
     */
    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public void set24HourFormat(boolean is24HourFormat) {
        timePicker.setIs24HourView(is24HourFormat);
    }

    public void setDate(Calendar calendar) {
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
    }

    public void showDialog() {
        dialog.show();
    }
}
