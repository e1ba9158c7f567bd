/*
 * Dialog fragment that opens a TimePickerDialog preset from the TIME_IN_MILLIS argument, or from
 * the current time when there are no arguments. The result goes to the hosting activity, which
 * must implement TimePickerDialog.OnTimeSetListener because of the cast below.
 */
package com.fentalia.crosio;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hour;
        int minute;

        // 時刻Pickerの状態をセットする
        // 引数に時刻が渡されていればその時刻、なければ現在の時刻とする
        final GregorianCalendar calendar = (GregorianCalendar) Calendar
                .getInstance();
        final Bundle bundle = getArguments();
        // If arguments exist but hold no TIME_IN_MILLIS entry, getLong returns 0, and the picker
        // opens at the epoch's hour and minute in local time.
        if (bundle != null) {
            calendar.setTimeInMillis(bundle
                    .getLong("com.fentalia.crosio.NewEventActivity.TIME_IN_MILLIS"));
        }

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        final FragmentActivity activity = getActivity();
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(activity, (TimePickerDialog.OnTimeSetListener) activity, hour, minute,
                DateFormat.is24HourFormat(activity));
    }
}
