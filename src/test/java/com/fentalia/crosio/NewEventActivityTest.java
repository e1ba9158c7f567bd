/*
 * Robolectric tests of the new event form. They drive its date and time pickers through the dialog
 * fragments the form adds to its fragment manager, accept or cancel through the menu, and read the
 * stored rows back through the content provider. Two tests start the form from the intent
 * MainActivity itself sends and hand the form's result back with receiveResult, so the alarm
 * MainActivity schedules, or the lack of one, can be checked. Toasts and alert dialogs are read
 * from Robolectric's shadows.
 */
package com.fentalia.crosio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalia.crosio.contentprovider.EventContentProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewEventActivityTest extends AppTest {

    private NewEventActivity open() {
        return Robolectric.buildActivity(NewEventActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * idle() runs before the lookup because a shown DialogFragment is added through a fragment
     * transaction that is committed later, not at once.
     */
    static DialogFragment picker(NewEventActivity form, int fieldId, String tag) {
        form.findViewById(fieldId).performClick();
        idle();
        return (DialogFragment) form.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The month is taken 1-based and converted to DatePicker's 0-based month, so June is passed as
     * 6 and set as 5. Pressing the positive button hands the chosen date to the form's listener.
     */
    static void pickDate(NewEventActivity form, int fieldId, int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) picker(form, fieldId,
                "com.fentalia.crosio.NewEventActivity.DATE_PICKER").getDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Fills in the name and then fires the accept item, which is where the form validates and
     * saves.
     */
    private static void accept(NewEventActivity form, String name) {
        ((EditText) form.findViewById(R.id.event_name)).setText(name);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_accept));
    }

    private Cursor events() {
        return query(EventContentProvider.EVENTS_URI, null);
    }

    @Test
    public void acceptedEventIsSavedAndMainActivityArmsItsAlarm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_event));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        NewEventActivity form = Robolectric.buildActivity(NewEventActivity.class, started.intent).setup().get();
        // The form shows dates in this long pattern, and both date fields start at today.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, y");
        assertEquals(dateFormat.format(new Date()), text(form, R.id.start_date));
        assertEquals(text(form, R.id.start_date), text(form, R.id.end_date));
        // The end is picked ten days after today, so the stored end must be exactly ten days after
        // the stored start.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 10);
        pickDate(form, R.id.end_date, end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1,
                end.get(Calendar.DAY_OF_MONTH));

        accept(form, "Run");
        assertTrue(form.isFinishing());
        assertEquals("Event created", ShadowToast.getTextOfLatestToast());
        Cursor row = events();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("Run", row.getString(row.getColumnIndex("name")));
        assertEquals(1, row.getInt(row.getColumnIndex("ongoing")));
        assertEquals(0, row.getInt(row.getColumnIndex("indefinite")));
        long alarm = row.getLong(row.getColumnIndex("alarm"));
        long start = row.getLong(row.getColumnIndex("start_date"));
        // The alarm column holds only a time of day, less than one day in milliseconds. The start
        // date has the same remainder modulo a day, so both carry the same time of day.
        assertTrue(alarm < DAY);
        assertEquals(alarm % DAY, start % DAY);
        assertEquals(start + 10 * DAY, row.getLong(row.getColumnIndex("end_date")));

        ShadowActivity shadowForm = shadowOf(form);
        assertEquals(Activity.RESULT_OK, shadowForm.getResultCode());
        // The alarm is checked only after the form's result is handed back to MainActivity, which
        // arms it.
        shadowOf(main).receiveResult(started.intent, shadowForm.getResultCode(), shadowForm.getResultIntent());
        // Today's alarm time, taken from the current time, has already gone by.
        assertEquals(start + DAY, alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void emptyNameIsRefusedAndTheMaximumLengthIsAnnounced() {
        NewEventActivity form = open();
        // An empty name is refused with a toast, the form stays open and nothing is stored.
        accept(form, "");
        assertEquals("Please enter an event name", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, events().getCount());

        ((EditText) form.findViewById(R.id.event_name)).setText("123456789012345678901234567890");
        assertEquals("An event name can have at most 30 characters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickersFillTheFieldsAndTheEndNeverPrecedesTheStart() {
        NewEventActivity form = open();
        pickDate(form, R.id.start_date, 2030, 6, 10);
        assertEquals("Monday, June 10, 2030", text(form, R.id.start_date));

        DatePickerDialog endPicker = (DatePickerDialog) picker(form, R.id.end_date,
                "com.fentalia.crosio.NewEventActivity.DATE_PICKER").getDialog();
        // The end picker's minimum is the chosen start date at local midnight, so the dialog
        // cannot pick an earlier end.
        assertEquals(millis(2030, 6, 10, 0, 0), endPicker.getDatePicker().getMinDate());
        // Cancelling leaves the end date as it was. idle() lets the dismissal run before the next
        // pickDate looks up the same tag.
        endPicker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        pickDate(form, R.id.end_date, 2030, 6, 20);
        assertEquals("Thursday, June 20, 2030", text(form, R.id.end_date));
        // onDateSet takes DatePicker's 0-based month, so 5 means June. June 1 falls before the
        // June 10 start, and the end is raised to the start.
        form.onDateSet("com.fentalia.crosio.NewEventActivity.END_DATE_TYPE", null, 2030, 5, 1);
        assertEquals("Monday, June 10, 2030", text(form, R.id.end_date));

        TimePickerDialog timePicker = (TimePickerDialog) picker(form, R.id.alarm_time,
                "com.fentalia.crosio.NewEventActivity.TIME_PICKER").getDialog();
        // 7:05 is shown in 12-hour form with a zero-padded minute.
        timePicker.updateTime(7, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("7:05 AM", text(form, R.id.alarm_time));
    }

    @Test
    public void pastEndDateAsksAndSavesTheEventAsCompleted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // openNewEvent is called directly instead of through the menu item, and it also starts the
        // form for a result.
        main.openNewEvent();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        NewEventActivity form = Robolectric.buildActivity(NewEventActivity.class, request).setup().get();
        pickDate(form, R.id.start_date, 2024, 6, 10);
        pickDate(form, R.id.end_date, 2024, 6, 20);

        accept(form, "Old");
        // Because the end date has already passed, accept first asks whether to save the event as
        // completed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.alert_create_completed_event), shadowOf(ask).getMessage());
        // Declining keeps the form open and stores nothing, so the same name can be accepted again
        // below.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(form.isFinishing());
        assertEquals(0, events().getCount());

        accept(form, "Old");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(form.isFinishing());
        Cursor row = events();
        row.moveToFirst();
        assertEquals(0, row.getInt(row.getColumnIndex("ongoing")));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // A completed event gets no alarm once its result reaches MainActivity.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void indefiniteDisablesTheEndDateAndSavesAnOngoingEvent() {
        NewEventActivity form = open();
        pickDate(form, R.id.start_date, 2024, 6, 10);
        ((CheckBox) form.findViewById(R.id.indefinite)).setChecked(true);
        assertFalse(form.findViewById(R.id.end_date).isEnabled());

        accept(form, "Always");
        assertTrue(form.isFinishing());
        Cursor row = events();
        row.moveToFirst();
        assertEquals(1, row.getInt(row.getColumnIndex("ongoing")));
        assertEquals(1, row.getInt(row.getColumnIndex("indefinite")));
        // The result intent flags the event as ongoing under MainActivity's ONGOING extra. Here 0
        // is only the default used when the extra is missing.
        assertEquals(1, shadowOf(form).getResultIntent().getIntExtra("com.fentalia.crosio.MainActivity.ONGOING", 0));
    }

    @Test
    public void cancelItemAndBackLeaveWithoutSaving() {
        NewEventActivity form = open();
        ((EditText) form.findViewById(R.id.event_name)).setText("Never");
        // Cancel finishes with RESULT_CANCELED even after a name has been typed.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_cancel));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        assertEquals("Event cancelled", ShadowToast.getTextOfLatestToast());

        NewEventActivity other = open();
        // Toasts are cleared first so the check below passes only if back itself raises the toast.
        ShadowToast.reset();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertEquals("Event cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(0, events().getCount());
    }
}
