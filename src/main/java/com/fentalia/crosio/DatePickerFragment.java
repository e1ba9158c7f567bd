package com.fentalia.crosio;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Forwards the picked date, tagged with dateType, to the host activity.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private OnDateSetListener callback;
	private String dateType;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
		Bundle args = getArguments();
		
		// Pull out extras if there are any
		if (args != null) {
			cal.setTimeInMillis(args.getLong("com.fentalia.crosio.NewEventActivity.TIME_IN_MILLIS"));
			dateType = args.getString("com.fentalia.crosio.NewEventActivity.DATE_TYPE");
		}
		
		// Defaults to the current date unless the arguments give one
		int year = cal.get(Calendar.YEAR);
		// Calendar months start at 0, as DatePickerDialog expects; onDateSet passes that same
		// month on to the host.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
        FragmentActivity parent = getActivity();
        // The host activity must implement OnDateSetListener, or this cast throws
        // ClassCastException.
        callback = (OnDateSetListener) parent;
        
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(parent, this, year, month, day);
        
        // An end date may not come before the start date; setMinDate needs API 11
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
			if (dateType.equals("com.fentalia.crosio.NewEventActivity.END_DATE_TYPE")) {
				long defaultDate = args.getLong("com.fentalia.crosio.NewEventActivity.START_DATE_IN_MILLIS");
				dialog.getDatePicker().setMinDate(defaultDate);
			}
		}
        
        return dialog;
    }

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		callback.onDateSet(dateType, view, year, month, day);
	}
}
