/*
 * Shows a date picker for choosing a month and year, starting at the current indicator and, on API
 * 11 and later, hiding the day spinner and limiting the range to the event's start and end times.
 * The chosen date is turned back into an int through DateUtils.toDateInt and handed to the host
 * activity, which must implement OnPositionChangedListener.
 */
package com.fentalia.crosio;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;

import com.fentalia.crosio.util.DateUtils;

import java.lang.reflect.Field;

public class GoToDatePickerFragment extends DialogFragment implements 
					DatePickerDialog.OnDateSetListener { 
		
	private OnPositionChangedListener listener;

	/**
	 * Builds a month and year picker limited to the event's start and end times.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		
		int indicator = args.getInt("com.fentalia.crosio.CalendarActivity.CURRENT_INDICATOR");
		
		// Start the picker at the current indicator
		final int year = DateUtils.getYear(indicator);
		// DatePickerDialog months start at 0, so one is subtracted here and added back in
		// onDateSet; indicator month 3 opens at index 2.
		final int month = DateUtils.getMonth(indicator) - 1;
		final int day = DateUtils.getDay(indicator);
		
		FragmentActivity activity = getActivity();
		// The host is cast here, so an activity not implementing OnPositionChangedListener throws
		// ClassCastException when the dialog is created.
		listener = (OnPositionChangedListener) activity;
		
		DatePickerDialog dialog = new DatePickerDialog(activity, this, year, month, day);
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			/* Code for API level 11 and above */
			DatePicker datePicker = dialog.getDatePicker();
			
			// hack to hide day
			Field[] datePickerFields = datePicker.getClass().getDeclaredFields();
		    for (Field datePickerField : datePickerFields) {
		        // Finds the day spinner through a private field by name; if no such field exists,
		        // the loop changes nothing and the day stays visible.
		        if ("mDaySpinner".equals(datePickerField.getName())) {
		        	datePickerField.setAccessible(true);
		            Object dayPicker = new Object();
		            try {
		                dayPicker = datePickerField.get(datePicker);
		            } catch (IllegalAccessException e) {
		            } catch (IllegalArgumentException e) {
		            }
		            ((View) dayPicker).setVisibility(View.GONE);
		        }
		    }
		    
			datePicker.setMinDate(args.getLong("com.fentalia.crosio.CalendarActivity.START_TIME_IN_MILLIS"));
			long endTime = args.getLong("com.fentalia.crosio.CalendarActivity.END_TIME_IN_MILLIS");
			if(endTime > 0) { // don't restrict max date if endTime is not positive
				datePicker.setMaxDate(endTime);
			}
			
			return dialog;
		}
		else{
			// Below API 11 the dialog keeps its day spinner and has no date limits.
			return dialog;
		}
	}
		
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// save date picked as new position
		listener.onPositionChanged(DateUtils.toDateInt(year, month + 1, day));
		
	}

}
