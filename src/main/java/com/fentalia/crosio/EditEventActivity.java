/*
 * Edits a stored event. onCreate reads the event's original values from the launching intent, and
 * setDefaultDates shows them. confirmAndSave reads the edited values and either finishes at once
 * when nothing changed or runs checkCrossedDays. checkCrossedDays collects crossed-month rows that
 * fall outside the new start and end, as ids to delete and masked values to write, and asks the
 * user to confirm when there are any. Button handlers and finish helpers only set the result and
 * the changesSaved and deleteCrossed flags; database writes and alarm rescheduling happen later in
 * onPause, once the activity is finishing.
 */
package com.fentalia.crosio;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalia.crosio.util.DateUtils;
import com.fentalia.crosio.contentprovider.EventContentProvider;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Stack;

/**
 * Acts as the listener for the dialog built in showEditConfirmDialog, so onClick here receives its
 * button presses.
 */
public class EditEventActivity extends NewEventActivity implements DialogInterface.OnClickListener {

	private final static  String TAG = EditEventActivity.class.toString();
	
	/**
	 * Original values from the launching intent; endDate 0 means the event was indefinite, and
	 * ongoing equal to 1 makes onPause reset the alarm.
	 */
	private String eventId;
	private String eventName;
	private long alarmTime;
	private long startDate;
	private long endDate;
	private int ongoing;
	
	/**
	 * Edited values read from the views by confirmAndSave; they reach the event row only if
	 * changesSaved is true when onPause runs.
	 */
	private String newName;
	private long newAlarmTime;
	private long newStartDate;
	private long newEndDate;
	private boolean newIndefinite;
	
	/**
	 * Pending crossed-month changes built by checkCrossedDays: row ids to delete, and row id with
	 * new day-bit value to update; saveChanges applies them only when deleteCrossed is set.
	 */
	private Stack<String> crossedIds  = new Stack<String>();
	private Stack<NameValuePair> crossedValues = new Stack<NameValuePair>();
	
	/**
	 * changesSaved makes onPause call saveChanges and picks the "edited" toast; deleteCrossed, set
	 * only by the dialog's positive button, also lets saveChanges apply the two stacks.
	 */
	private boolean changesSaved;
	private boolean deleteCrossed;
	
	/**
	 * Writes nothing; changesSaved must be false before showEventCreatedToast so the "no changes"
	 * message appears.
	 */
	private void finishUnchanged() {
		setResult(RESULT_OK);
		changesSaved = false;
		showEventCreatedToast();
		finish();
	}
	
	/**
	 * Works in three steps over this event's crossed-month rows: whole months outside the new
	 * range are queued for deletion, then the new start month and new end month get day masks
	 * queued. Any matching row sets notifyUser, which leads to the confirmation dialog instead of
	 * finishing directly.
	 */
	private void checkCrossedDays() {
		boolean notifyUser =  false;
		
		crossedIds.clear(); // clear old ids
		
		StringBuilder selectionBuilder = new StringBuilder();	
		
		// Only a start moved to a later month queues whole months for deletion; a start moved
		// earlier leaves the selection empty here.
		int startIndicator = DateUtils.getYearMonthInt(startDate);
		int newStartIndicator = DateUtils.getYearMonthInt(newStartDate);
		
		if(startIndicator < newStartIndicator) {
			Log.d(TAG, String.format("old start indicator (%d) changes to new start indicator (%d) <", startIndicator, newStartIndicator));
			selectionBuilder.append("indicator<" + newStartIndicator);
		}
		
		int endIndicator = DateUtils.getYearMonthInt(endDate);
		int newEndIndicator = DateUtils.getYearMonthInt(newEndDate); 
		
		// Months after the new end are removed when a definite end moved to an earlier month, or
		// when an indefinite event (endDate 0) becomes definite; an event that stays or becomes
		// indefinite keeps all later months.
		if((endDate != 0 && !newIndefinite && endIndicator > newEndIndicator) ||
				endDate == 0 && !newIndefinite	) {
			Log.d(TAG, String.format("old end indicator (%d) changes to new end indicator (%d) >", endIndicator, newEndIndicator));
			// already appended start indicator
			if(selectionBuilder.length() > 0) {
				selectionBuilder.append(" or ");
			}
			selectionBuilder.append("indicator>" + newEndIndicator);
		}
				
		if(selectionBuilder.length() > 0) { // need to delete crossed months
			
			// The start and end conditions are grouped, so the event filter covers both.
			selectionBuilder.insert(0, "(").append(") and ");
			// Gives a selection such as "(indicator<A or indicator>B) and event_id=5", with A and
			// B the new start and end indicators.
			selectionBuilder.append("event_id=" + eventId);
			
			Log.d(TAG, String.format("selection: %s", selectionBuilder.toString()));
			
			ContentResolver cr= getContentResolver();
			Cursor cursor = cr.query(EventContentProvider.CROSSED_MONTHS_URI, 
					new String[]{"_id"},
				selectionBuilder.toString(), 
				null, 
				null);
			
			// Only ids are read here; the rows are deleted later in saveChanges, and only after
			// the user confirms.
			if(cursor.getCount() > 0) { // will delete previously crossed months 
				notifyUser = true;
				while(cursor.moveToNext()) {
					crossedIds.push(cursor.getString(cursor.getColumnIndex("_id")));
				}	
			}
			
			cursor.close();
		}
			
		crossedValues.clear(); // start fresh
		
		// Bit N of a month's value stands for day N. For example, moving the start from day 3 to
		// day 6 sets bits 3–5 (0x38), and ~0x38 clears those days. A start moved into a later month
		// clears that month's days from day 1.
		if(startIndicator <= newStartIndicator) { // same or later month, different start days
			// A new start of day 1 in a later month makes startDay equal newStartDay, so nothing
			// is queued.
			int startDay = (startIndicator == newStartIndicator) ? DateUtils.getDayOfMonth(startDate) : 1;
			int newStartDay = DateUtils.getDayOfMonth(newStartDate);
						
			// A start moved earlier within the same month makes startDay not less than
			// newStartDay, so no days are cleared.
			if(startDay < newStartDay ) { // remove previously highlighted days
				int tempMask = 0;
				for(int day = startDay; day < newStartDay; day++ ) {
					tempMask = tempMask | (1 << day);
				}
				int mask = ~tempMask;
				ContentResolver cr= getContentResolver();
				// Only rows of the new start month are masked; rows of earlier months are already
				// in crossedIds.
				Cursor cursor = cr.query(EventContentProvider.CROSSED_MONTHS_URI, 
						new String[]{"_id", "value"}, 
						"event_id=" + eventId + " and indicator=" + newStartIndicator, 
						null, 
						null);
				if(cursor.getCount() > 0) { // rows exist
					Log.d(TAG, String.format("same start indicator with different days %d < %d", startDay, newStartDay));
					Log.d(TAG, String.format("- should apply mask %X", mask));
					notifyUser = true;
					while(cursor.moveToNext()) {
						String id = cursor.getString(cursor.getColumnIndex("_id"));
						int value = cursor.getInt(cursor.getColumnIndex("value"));
						// pushMasked merges with a row already queued, which happens when the end
						// steps below reach the same month row.
						pushMasked(id, value, mask);
					}
				}
				cursor.close();
			}
		}
		
		// endDate != 0 excludes previously indefinite events, whose end month is handled by the
		// step below.
		if(endDate != 0 && !newIndefinite && endIndicator == newEndIndicator) {// same month, different end days
			int endDay = DateUtils.getDayOfMonth(endDate);
			int newEndDay = DateUtils.getDayOfMonth(newEndDate);
			
			if(endDay > newEndDay) { // remove previously highlighted days
				int tempMask = 0;
				// Example: end moved from day 20 to day 15 sets bits 16–20, so tempMask is
				// 0x1F0000 and mask 0xFFE0FFFF.
				for(int day = newEndDay + 1; day <= endDay; day++ ) {
					tempMask = tempMask | (1 << day);
				}
				int mask = ~tempMask;
				
				ContentResolver cr= getContentResolver();
				Cursor cursor = cr.query(EventContentProvider.CROSSED_MONTHS_URI, 
						new String[]{"_id", "value"}, 
						"event_id=" + eventId + " and indicator=" + newEndIndicator, 
						null, 
						null);
				
				if(cursor.getCount() > 0) { // rows exist
					Log.d(TAG, String.format("same end indicator with different days %d > %d", endDay, newEndDay));
					Log.d(TAG, String.format("- should apply mask %X", mask));
					notifyUser = true;
					while(cursor.moveToNext()) {
						String id = cursor.getString(cursor.getColumnIndex("_id"));
						int value = cursor.getInt(cursor.getColumnIndex("value"));
						pushMasked(id, value, mask);
					}
				}
				cursor.close();
			}
		}
		
		// Here the new end month keeps only days up to newEndDay.
		if((endDate == 0 || endIndicator > newEndIndicator) && !newIndefinite) { // from indefinite, or to an earlier month
			int newEndDay = DateUtils.getDayOfMonth(newEndDate);
			int tempMask = 0;
			// Clears every day of the new end month after the new end, up to bit 31. For example,
			// a new end of 28 clears days 29–31.
			for(int day = newEndDay + 1; day < 32; day++ ) {
				// Day 31 uses 1 << 31, the int sign bit, which still acts as a day bit; a new end
				// of 28 gives tempMask 0xE0000000 and mask 0x1FFFFFFF. A new end of 31 gives an
				// all-ones mask, yet existing rows still set notifyUser and are rewritten
				// unchanged.
				tempMask = tempMask | (1 << day);
			}
			int mask = ~tempMask;
			
			ContentResolver cr= getContentResolver();
			Cursor cursor = cr.query(EventContentProvider.CROSSED_MONTHS_URI, 
					new String[]{"_id", "value"}, 
					"event_id=" + eventId + " and indicator=" + newEndIndicator, 
					null, 
					null);
			if(cursor.getCount() > 0) { // rows exist
				Log.d(TAG, String.format("indefinite to definite, end indicator at day %d", newEndDay));
				Log.d(TAG, String.format("- should apply mask %X", mask));
				notifyUser = true;
				while(cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					int value = cursor.getInt(cursor.getColumnIndex("value"));
					pushMasked(id, value, mask);
				}
			}
			cursor.close();
		}
		
		if(notifyUser) { //changes made to crossed months from start and end dates, let the user know about it
			showEditConfirmDialog();
		}
		else { // no changes made to crossed months, finish activity with changes
			finishWithChanges();
		}
	}
	
	/**
	 * Queues a crossed row's masked value. A row already queued for the other end of the period
	 * keeps both masks, so its one update clears the days outside both ends.
	 */
	private void pushMasked(String id, int value, int mask) {
		for(NameValuePair pair : crossedValues) {
			// Each row id appears at most once in crossedValues, so saveChanges issues one update
			// per row.
			if(pair.name.equals(id)) { pair.value &= mask; return; }
		}
		crossedValues.push(new NameValuePair(id, value & mask));
	}
	
	private void showEditConfirmDialog() {
		 // Both buttons pass this activity as listener, so the answer arrives in onClick.
		 new AlertDialog.Builder(this).setMessage(
					getResources().getString(R.string.alert_edit_event))
	                .setPositiveButton(getResources().getString(R.string.alert_ok), this)
	                .setNegativeButton(getResources().getString(R.string.alert_cancel), this)
	                .show();
	}
	
	/**
	 * Used when no crossed rows are affected: changesSaved makes onPause save the event row, while
	 * deleteCrossed false and the cleared ids leave crossed rows untouched.
	 */
	private void finishWithChanges() {
		crossedIds.clear();
		setResult(RESULT_OK, buildResultIntent());
		changesSaved = true;
		deleteCrossed = false;
		showEventCreatedToast();
		finish();
	}
	
	/**
	 * Called only from onPause when changesSaved is set. Crossed-row deletes and masked updates
	 * run first, then the event row is overwritten with all five edited values, changed or not.
	 */
	private void saveChanges() {
		/* first delete old highlighted days */
		if(deleteCrossed) {
			while(!crossedIds.isEmpty()) {
				String crossedId = crossedIds.pop();
				Log.d(TAG, String.format("- deleting crossed ID (%s) from event ID (%s)", crossedId, eventId));
				getContentResolver().delete(EventContentProvider.CROSSED_MONTHS_URI, 
						"_id=" + crossedId, 
						null);
			}
			// change days of crossed months
			while(!crossedValues.isEmpty()) {
				NameValuePair pair = crossedValues.pop();
				ContentValues values = new ContentValues();
				values.put("value", pair.value);
				Log.d(TAG, String.format("- updating crossed ID (%s) to %X from event ID (%s)", pair.name, pair.value, eventId));
				getContentResolver().update(EventContentProvider.CROSSED_MONTHS_URI, 
						values, 
						"_id=" + pair.name, 
						null);
			}
		}
		
		/* update event row */
		ContentValues values = new ContentValues();
		values.put("name", newName);
		values.put("alarm", newAlarmTime);
		values.put("start_date", newStartDate);
		values.put("end_date", newEndDate);
		// Stored as 1 or 0; onPause derives the old flag separately from endDate being 0.
		values.put("indefinite", newIndefinite ? 1 : 0);
		getContentResolver().update(EventContentProvider.EVENTS_URI, 
				values, 
				"_id=" + eventId, 
				null);
		
	}
	
	/**
	 * Adds an extra only for fields that changed. Example: a definite end becoming indefinite puts
	 * END_DATE 0L, and an event that stays indefinite adds no END_DATE.
	 */
	private Intent buildResultIntent() {
		Intent data = new Intent();
		
		if(!eventName.equals(newName)) { data.putExtra("com.fentalia.crosio.internal.EVENT_NAME", newName); }
		if(newAlarmTime != alarmTime) { data.putExtra("com.fentalia.crosio.internal.EVENT_ALARM_TIME", newAlarmTime); }
		if(newStartDate != startDate) { data.putExtra("com.fentalia.crosio.internal.START_DATE", newStartDate); }
		// The three END_DATE cases are exclusive: indefinite to definite, definite to indefinite,
		// and definite with a changed end.
		if(endDate == 0 && !newIndefinite ) { data.putExtra("com.fentalia.crosio.internal.END_DATE", newEndDate); }
		if(endDate != 0 && newIndefinite) { data.putExtra("com.fentalia.crosio.internal.END_DATE", 0L); }
		if(endDate != 0 && !newIndefinite && newEndDate != endDate) { data.putExtra("com.fentalia.crosio.internal.END_DATE", newEndDate); }
				
		return data;
	}
		
	/* 
	 * intercept button clicks for confirmation dialog 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Other button codes have no effect.
		switch (which){
        case DialogInterface.BUTTON_POSITIVE:          //Yes button clicked
        	// Writes are deferred; deleteCrossed lets onPause's saveChanges delete and mask the
        	// queued crossed rows.
        	setResult(RESULT_OK, buildResultIntent());
			changesSaved = true;
			deleteCrossed = true;
			showEventCreatedToast();
			finish();
            break;

        case DialogInterface.BUTTON_NEGATIVE:          //No button clicked
			// changesSaved stays false, so onPause writes nothing to the database, though an
			// ongoing event's alarm is still reset with the original values.
			setResult(RESULT_CANCELED);
			showEventCancelledToast();
			finish();
            break;
		}	
	}
	
	
	/**
	 * Goes through all views to fill in event details to edit
	 * 
	 */
	@Override
	protected void setDefaultDates() {

		EditText eventNameView = (EditText) findViewById(R.id.event_name);
		
		GregorianCalendar alarmTimeCal = DateUtils.getCalendar(alarmTime);
		TextView alarmTimeView = (TextView) findViewById(R.id.alarm_time);
		alarmTimeView.setText(timeFormat.format(alarmTimeCal.getTime()));
		
		eventNameView.setText(eventName);
		
		GregorianCalendar initialStartCal = DateUtils.getCalendar(startDate);
		TextView startDateView = (TextView) findViewById(R.id.start_date);
		startDateView.setText(dateFormat.format(initialStartCal.getTime()));
		
		CheckBox indefiniteView = (CheckBox) findViewById(R.id.indefinite);
		// The end view still gets a date for an indefinite event, since confirmAndSave parses it
		// even when indefinite stays checked.
		if(endDate == 0) { // indefinite
			indefiniteView.setChecked(true);
			TextView endDateView = (TextView) findViewById(R.id.end_date);
			endDateView.setText(dateFormat.format(initialStartCal.getTime()));
		}
		else {
			indefiniteView.setChecked(false);
			GregorianCalendar initialEndCal = DateUtils.getCalendar(endDate);
			TextView endDateView = (TextView) findViewById(R.id.end_date);
			endDateView.setText(dateFormat.format(initialEndCal.getTime()));
		}
		
	}
	
	/**
	 * Start and end dates are stored at the alarm's hour and minute, as NewEventActivity saves them.
	 */
	private long atAlarmTime(GregorianCalendar date, GregorianCalendar alarm) {
		// Mutates and returns the given date calendar; callers pass a freshly parsed one.
		date.set(Calendar.HOUR_OF_DAY, alarm.get(Calendar.HOUR_OF_DAY));
		date.set(Calendar.MINUTE, alarm.get(Calendar.MINUTE));
		return date.getTimeInMillis();
	}
	
	@Override
	protected void confirmAndSave() {
		/* Reads the edited values; an unchanged event finishes right away,
		 * otherwise the crossed days are checked first.
		 * */
		EditText eventNameView = (EditText) findViewById(R.id.event_name);
		TextView alarmTimeView = (TextView) findViewById(R.id.alarm_time);
        TextView startDateView = (TextView) findViewById(R.id.start_date);
        TextView endDateView = (TextView) findViewById(R.id.end_date);
        CheckBox indefiniteBox = (CheckBox) findViewById(R.id.indefinite);
        
        newName = eventNameView.getText().toString();
        // The alarm is parsed first because both dates take its hour and minute.
        GregorianCalendar alarm = parseDate(timeFormat, alarmTimeView.getText().toString());
        newAlarmTime = alarm.getTimeInMillis();
        newStartDate = atAlarmTime(parseDate(dateFormat, startDateView.getText().toString()), alarm);
        newEndDate = atAlarmTime(parseDate(dateFormat, endDateView.getText().toString()), alarm);
        newIndefinite = indefiniteBox.isChecked();
        
        // The end counts as unchanged when old and new are both indefinite, or both definite with
        // the same end; any other end combination, or any other changed field, runs
        // checkCrossedDays. Example: endDate 0 with indefinite unchecked is a change.
        if(!eventName.equals(newName) || newAlarmTime != alarmTime || 
        		newStartDate != startDate ||
        		!(endDate == 0 && newIndefinite ||
        				endDate != 0 && newEndDate == endDate && !newIndefinite) ) {
        	// there are some changes
        	checkCrossedDays();
        }
        else {
        	// original event name and time was kept
        	finishUnchanged();
        }
	}
	
	
	/**
	 * Shows a toast telling whether the event was edited.
	 */
	@Override
	protected void showEventCreatedToast() {
		// The message depends on changesSaved, so callers set it before calling this.
		Toast toast = Toast.makeText(this, changesSaved ? 
						R.string.toast_event_edited : R.string.toast_no_changes, 
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Shows toast for when editing is cancelled.
	 */
	@Override
	protected void showEventCancelledToast() {
		Toast toast = Toast.makeText(this, R.string.toast_edit_cancelled, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Used to actually set up views, etc
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "EditEventActivity#onCreate() called");
		
		Bundle extras = getIntent().getExtras();
		// Without extras there is no event to edit; eventId stays null, which makes onPause skip
		// all writes.
		if(extras == null) {
			Toast.makeText(this, 
					R.string.toast_calendar_no_arguments, 
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		eventId = extras.getString("com.fentalia.crosio.internal.EVENT_ID");
		eventName = extras.getString("com.fentalia.crosio.internal.EVENT_NAME");
		alarmTime = extras.getLong("com.fentalia.crosio.internal.EVENT_ALARM_TIME");
		startDate = extras.getLong("com.fentalia.crosio.internal.START_DATE");
		endDate = extras.getLong("com.fentalia.crosio.internal.END_DATE");
		ongoing = extras.getInt("com.fentalia.crosio.internal.ONGOING");
		
		// Views are filled only after the original values are read.
		setDefaultDates();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "EditEventActivity#onPause() called");
		
		// isFinishing limits the writes to the final pause, after a finish path has set the flags.
		if(this.isFinishing() && this.eventId != null) {
			Log.d(TAG, "- Update DB if any changes");
			// eventId must be a decimal number string, otherwise Long.parseLong throws
			// NumberFormatException.
			long eventId = Long.parseLong(this.eventId);
			long alarmTime = this.alarmTime;
			String eventName = this.eventName;
			long startDate = this.startDate;
			long endDate = this.endDate;
			// Starts from the original values, so a cancel or an unchanged event resets the alarm
			// as it was.
			boolean indefinite = this.endDate == 0;
			if(changesSaved) {
				saveChanges();
				
				// Each ternary yields the new value whenever it differs, so the edited values are
				// used.
				alarmTime = (this.alarmTime != newAlarmTime) ? newAlarmTime : alarmTime;
				eventName = (!this.eventName.equals(newName)) ? newName : eventName;
				startDate = (this.startDate != newStartDate) ? newStartDate : startDate;
				endDate = (this.endDate != newEndDate) ? newEndDate : endDate;
				indefinite = (indefinite != newIndefinite) ? newIndefinite : indefinite;
			}
			
			// Only events whose ONGOING extra was 1 get an alarm.
			if(ongoing == 1) { // reschedule (or create new) alarm
				(new AlarmReceiver()).setAlarm(this, 
						eventId, 
						alarmTime, 
						eventName, 
						startDate, 
						endDate, 
						indefinite ? 1 : 0);
			}
			
		}
	}
	
}
