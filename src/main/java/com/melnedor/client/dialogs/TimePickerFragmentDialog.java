/*
 * Dialog fragment that shows a system time picker opened at a given hour and minute, using the
 * device's 12- or 24-hour setting. The chosen time is passed to an optional TimeSelected callback.
 * A static helper pads numbers to two digits for display.
 */
package com.melnedor.client.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

public class TimePickerFragmentDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String HOUR = "hour";
    private static final String MIN = "min";
    private int defaultHour, defaultMin;


    /**
     * The default time goes into the arguments, so it is restored if the fragment is recreated.
     */
    public static TimePickerFragmentDialog newInstance(int defaultHour, int defaultMin) {
        TimePickerFragmentDialog f = new TimePickerFragmentDialog();
        Bundle args = new Bundle();
        args.putInt(HOUR, defaultHour);
        args.putInt(MIN, defaultMin);
        f.setArguments(args);
        return f;
    }

    public static String getTwoDigitsFormat(int value) {
        // Pads single digits with a leading zero, so 7 gives "07" and 12 gives "12".
        return (value <= 9) ? "0" + Integer.toString(value) : Integer.toString(value);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // If the arguments lack a value, the picker opens at 0, which is midnight.
        defaultHour = getArguments().getInt(HOUR, 0);
        defaultMin = getArguments().getInt(MIN, 0);
         // is24HourFormat follows the device setting, so the same defaults show as 13:05 or as
         // 1:05 PM.
         return new TimePickerDialog(getActivity(), this, defaultHour, defaultMin,
                DateFormat.is24HourFormat(getActivity()));

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Without a callback set, the chosen time is dropped.
        if(timeSelected != null) {
            timeSelected.onTimeSelected(hourOfDay, minute);
        }
    }

    public interface TimeSelected{
        void onTimeSelected(int hourOfDay, int minute);
    }

    private TimeSelected timeSelected;

    public void setTimeSelected(TimeSelected timeSelected){
        this.timeSelected = timeSelected;
    }


}
