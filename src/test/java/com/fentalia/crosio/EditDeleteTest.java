/*
 * Tests editing and deleting an event from CalendarActivity. The Edit item starts
 * EditEventActivity for a result. The alarm is off while the form is open and running again once
 * the form pauses, and accepted changes are saved through EventContentProvider. The result's
 * extras start a new calendar. Shrinking the period asks first; on yes it clears this event's
 * crossed-day bits outside the new period and removes months left wholly outside. Delete asks,
 * then removes the event, its months and its alarm.
 */
package com.fentalia.crosio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalia.crosio.contentprovider.EventContentProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EditDeleteTest extends AppTest {

    static final long ALARM = CalendarActivityTest.ALARM;
    /**
     * START and END bound a period from 5 March to 20 July 2024, across five months.
     */
    static final long START = millis(2024, 3, 5, 7, 30);
    static final long END = millis(2024, 7, 20, 7, 30);

    private CalendarActivity calendar;
    private Intent editRequest;

    /** Opens the event's calendar and its Edit screen, as the Edit item does. */
    private ActivityController<EditEventActivity> edit(long id, String name, long start, long end) {
        calendar = Robolectric.buildActivity(CalendarActivity.class,
                CalendarActivityTest.eventIntent(id, name, start, end, 1)).setup().get();
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        // The Edit item is expected to start EditEventActivity for a result. The request intent is
        // kept so the test can feed the result back to the calendar.
        ShadowActivity.IntentForResult request = shadowOf(calendar).getNextStartedActivityForResult();
        assertEquals(EditEventActivity.class.getName(), request.intent.getComponent().getClassName());
        editRequest = request.intent;
        return Robolectric.buildActivity(EditEventActivity.class, editRequest).setup();
    }

    /** Edits the START..END event's period to new days of 2024 and accepts it. */
    private ActivityController<EditEventActivity> editPeriod(long id, int startMonth, int startDay,
                                                             int endMonth, int endDay) {
        ActivityController<EditEventActivity> controller = edit(id, "Run", START, END);
        // pickDate takes one-based months, as the expected yyyyMM indicators show: 4 is April.
        NewEventActivityTest.pickDate(controller.get(), R.id.start_date, 2024, startMonth, startDay);
        NewEventActivityTest.pickDate(controller.get(), R.id.end_date, 2024, endMonth, endDay);
        accept(controller.get());
        return controller;
    }

    private static void accept(EditEventActivity form) {
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_accept));
    }

    /**
     * Clicks the button on the newest alert dialog, then runs the work that click posted.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Returns -1 when the month's row is absent. The tests only store -2 and 2, so -1 means the
     * row was deleted. A mask of -2 has every bit set except bit 0, so days 1 to 31 are all
     * crossed.
     */
    private int crossed(int indicator, long eventId) {
        Cursor row = query(EventContentProvider.CROSSED_MONTHS_URI,
                "indicator=" + indicator + " and event_id=" + eventId);
        return row.moveToFirst() ? row.getInt(row.getColumnIndex("value")) : -1;
    }

    /**
     * Builds a mask with bits from to to set. For example, days(1, 9) sets bits 1 to 9, giving
     * 1022.
     */
    private static int days(int from, int to) {
        int mask = 0;
        for (int day = from; day <= to; day++) {
            mask |= 1 << day;
        }
        return mask;
    }

    @Test
    public void editedEventIsSavedRearmedAndTheCalendarRestartsWithIt() {
        // An end 40 days ahead keeps the alarm armable after the edit.
        long end = today(7, 30) + 40 * DAY;
        long id = insertEvent("Run", 1, ALARM, START, end, 0);
        new AlarmReceiver().setAlarm(context, id, ALARM, "Run", START, end, 0);
        ActivityController<EditEventActivity> controller = edit(id, "Run", START, end);
        // Opening the Edit screen is expected to cancel the event's alarm.
        assertFalse(AlarmReceiver.isAlarmRunning((int) id));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        EditEventActivity form = controller.get();
        EditText name = (EditText) form.findViewById(R.id.event_name);
        assertEquals("Run", name.getText().toString());
        assertEquals("7:30 AM", ((TextView) form.findViewById(R.id.alarm_time)).getText().toString());
        assertEquals("Tuesday, March 5, 2024", ((TextView) form.findViewById(R.id.start_date)).getText().toString());
        assertFalse(((CheckBox) form.findViewById(R.id.indefinite)).isChecked());

        name.setText("Walk");
        accept(form);
        assertEquals("Event edited", ShadowToast.getTextOfLatestToast());
        controller.pause();
        Cursor row = query(EventContentProvider.EVENTS_URI, null);
        row.moveToFirst();
        assertEquals("Walk", row.getString(row.getColumnIndex("name")));
        assertEquals(START, row.getLong(row.getColumnIndex("start_date")));
        // After the pause, the edited event's alarm is expected to run again.
        assertTrue(AlarmReceiver.isAlarmRunning((int) id));

        Intent result = shadowOf(form).getResultIntent();
        assertEquals("Walk", result.getStringExtra(X + "EVENT_NAME"));
        // The result carries only what changed: the name, not the unchanged start date.
        assertFalse(result.hasExtra(X + "START_DATE"));
        shadowOf(calendar).receiveResult(editRequest, Activity.RESULT_OK, result);
        // Receiving the result finishes the calendar and starts a new one from the returned
        // extras.
        assertTrue(calendar.isFinishing());
        CalendarActivity restarted = Robolectric.buildActivity(CalendarActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        assertEquals("Walk", ((TextView) restarted.findViewById(R.id.event_name)).getText().toString());
    }

    @Test
    public void noChangeAndTheCancelItemWriteNothingAndRearmTheAlarm() {
        // The row is indefinite, so the calendar is opened with an end of 0.
        long id = insertEvent("Run", 1, ALARM, START, END, 1);
        ActivityController<EditEventActivity> controller = edit(id, "Run", START, 0);
        assertTrue(((CheckBox) controller.get().findViewById(R.id.indefinite)).isChecked());
        accept(controller.get());
        assertEquals("No changes", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        // An unchanged form returns no extras, whether it sets a result intent or not.
        assertTrue(shadowOf(controller.get()).getResultIntent() == null
                || shadowOf(controller.get()).getResultIntent().getExtras() == null);
        controller.pause();
        assertTrue(AlarmReceiver.isAlarmRunning((int) id));

        controller = edit(id, "Run", START, 0);
        ((EditText) controller.get().findViewById(R.id.event_name)).setText("Walk");
        // Cancel drops the typed name but still lets the alarm be re-armed on pause.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_cancel));
        assertEquals("Edit cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        controller.pause();
        Cursor row = query(EventContentProvider.EVENTS_URI, null);
        row.moveToFirst();
        assertEquals("Run", row.getString(row.getColumnIndex("name")));
        assertTrue(AlarmReceiver.isAlarmRunning((int) id));
    }

    @Test
    public void trimmingBothEndsAsksAndDeletesOnlyThisEventsMonthsOutside() {
        long id = insertEvent("Run", 1, ALARM, START, END, 0);
        long other = insertEvent("Swim", 1, ALARM, START, END, 0);
        for (long event : new long[] {id, other}) {
            for (int month = 202403; month <= 202407; month++) {
                // Every month of the period is fully crossed for both events.
                insertCrossed(event, month, -2);
            }
        }
        ActivityController<EditEventActivity> controller = editPeriod(id, 4, 10, 6, 15);
        // Answering No leaves March's crossed days in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        controller.pause();
        assertEquals(-2, crossed(202403, id));

        controller = editPeriod(id, 4, 10, 6, 15);
        answer(DialogInterface.BUTTON_POSITIVE);
        controller.pause();
        // March and July lie wholly outside 10 April to 15 June, so their rows go. April loses
        // days 1 to 9, June loses days 16 to 31, and the other event's rows are untouched.
        assertEquals(-1, crossed(202403, id));
        assertEquals(-2 & ~days(1, 9), crossed(202404, id));
        assertEquals(-2 & ~days(16, 31), crossed(202406, id));
        assertEquals(-1, crossed(202407, id));
        assertEquals(-2, crossed(202403, other));
        assertEquals(-2, crossed(202407, other));
    }

    @Test
    public void boundaryMonthsLoseOnlyTheDroppedDays() {
        long id = insertEvent("Run", 1, ALARM, START, END, 0);
        insertCrossed(id, 202403, -2);
        insertCrossed(id, 202407, -2);
        ActivityController<EditEventActivity> controller = editPeriod(id, 3, 10, 7, 15);
        answer(DialogInterface.BUTTON_POSITIVE);
        controller.pause();
        // Only the days dropped from the old period are cleared. March keeps days 1 to 4, which
        // were never in it, and July keeps days 21 to 31.
        assertEquals(-2 & ~days(5, 9), crossed(202403, id));
        assertEquals(-2 & ~days(16, 20), crossed(202407, id));
    }

    @Test
    public void bothEndsTrimmedInOneMonthDropTheDaysOutsideBoth() {
        long end = millis(2024, 3, 25, 7, 30);
        long id = insertEvent("Run", 1, ALARM, START, end, 0);
        insertCrossed(id, 202403, -2);
        ActivityController<EditEventActivity> controller = edit(id, "Run", START, end);
        NewEventActivityTest.pickDate(controller.get(), R.id.start_date, 2024, 3, 10);
        NewEventActivityTest.pickDate(controller.get(), R.id.end_date, 2024, 3, 20);
        accept(controller.get());
        answer(DialogInterface.BUTTON_POSITIVE);
        controller.pause();
        // Moving the start and the end within March clears days 5 to 9 and 21 to 25 from one mask.
        assertEquals(-2 & ~days(5, 9) & ~days(21, 25), crossed(202403, id));
    }

    @Test
    public void definiteToIndefiniteTellsTheCalendarTheEndIsGone() {
        long id = insertEvent("Run", 1, ALARM, START, END, 0);
        ActivityController<EditEventActivity> controller = edit(id, "Run", START, END);
        NewEventActivityTest.pickDate(controller.get(), R.id.end_date, 2024, 8, 1);
        ((CheckBox) controller.get().findViewById(R.id.indefinite)).setChecked(true);
        accept(controller.get());
        controller.pause();
        Intent result = shadowOf(controller.get()).getResultIntent();
        // Checking Indefinite overrides the picked end, so the result's end is 0.
        assertEquals(0, result.getLongExtra(X + "END_DATE", -1));
        shadowOf(calendar).receiveResult(editRequest, Activity.RESULT_OK, result);
        CalendarActivity restarted = Robolectric.buildActivity(CalendarActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        assertEquals("Indefinite", ((TextView) restarted.findViewById(R.id.end_date)).getText().toString());
    }

    @Test
    public void indefiniteToDefiniteDropsTheDaysAfterTheNewEnd() {
        // The stored end is only a placeholder, since the row is indefinite.
        long id = insertEvent("Run", 1, ALARM, START, START, 1);
        insertCrossed(id, 202406, -2);
        insertCrossed(id, 202407, 2);
        ActivityController<EditEventActivity> controller = edit(id, "Run", START, 0);
        ((CheckBox) controller.get().findViewById(R.id.indefinite)).setChecked(false);
        NewEventActivityTest.pickDate(controller.get(), R.id.end_date, 2024, 6, 15);
        accept(controller.get());
        answer(DialogInterface.BUTTON_POSITIVE);
        controller.pause();
        // The new end is 15 June. June loses days 16 to 31, and July's row is deleted although
        // only day 1 was crossed.
        assertEquals(-2 & ~days(16, 31), crossed(202406, id));
        assertEquals(-1, crossed(202407, id));
        assertEquals(millis(2024, 6, 15, 7, 30),
                shadowOf(controller.get()).getResultIntent().getLongExtra(X + "END_DATE", 0));
        // The new end date has passed, so no alarm is armed again.
        assertFalse(AlarmReceiver.isAlarmRunning((int) id));
    }

    @Test
    public void deleteAsksThenRemovesTheEventItsMonthsAndItsAlarm() {
        long id = insertEvent("Run", 1, ALARM, START, END, 0);
        long other = insertEvent("Swim", 1, ALARM, START, END, 0);
        insertCrossed(id, 202405, 2);
        insertCrossed(other, 202405, 2);
        // The alarm is armed as indefinite, so it runs until deletion cancels it.
        new AlarmReceiver().setAlarm(context, id, ALARM, "Run", START, 0, 1);
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class,
                CalendarActivityTest.eventIntent(id, "Run", START, END, 1)).setup();
        calendar = controller.get();
        idle();
        // Page 2 is July, which starts on Monday, so cell 10 is 10 July. Crossing it leaves a mask
        // that the stop after deletion must not write back.
        CalendarActivityTest.tap(CalendarActivityTest.cell(calendar, 2, 10));

        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Answering No keeps the screen open and both events.
        assertFalse(calendar.isFinishing());
        assertEquals(2, query(EventContentProvider.EVENTS_URI, null).getCount());

        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(calendar.isFinishing());
        controller.pause().stop();
        assertEquals(0, query(EventContentProvider.EVENTS_URI, "_id=" + id).getCount());
        assertEquals(0, query(EventContentProvider.CROSSED_MONTHS_URI, "event_id=" + id).getCount());
        // The other event's crossed month must remain.
        assertEquals(1, query(EventContentProvider.CROSSED_MONTHS_URI, "event_id=" + other).getCount());
        assertFalse(AlarmReceiver.isAlarmRunning((int) id));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
