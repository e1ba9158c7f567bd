/*
 * Tests AlarmReceiver against Robolectric's shadow AlarmManager and NotificationManager. They
 * check where setAlarm puts the next trigger relative to the current minute, the start date and
 * the end date, and how the in-process running count follows arming and cancelling. They also
 * check that a fired alarm posts a notification and arms the next day, and that MainActivity
 * restores ongoing events' alarms only while the count is zero.
 */
package com.fentalia.crosio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class AlarmTest extends AppTest {

    /**
     * START is long past, so setAlarm's Math.max(startDate, now) takes now and the trigger falls
     * today or tomorrow.
     */
    static final long START = millis(2024, 6, 10, 7, 30);

    /** A minute that has just gone by, and one still ahead, as alarm times of day. */
    final long MINUTE_AGO = (System.currentTimeMillis() - 60000) / 60000 * 60000;
    /**
     * Rounds down to the current minute and adds two, so the time stays ahead even if a minute
     * passes during the test: at 10:15:40 it is 10:17:00, while MINUTE_AGO is 10:14:00.
     */
    final long MINUTE_AHEAD = (System.currentTimeMillis() / 60000 + 2) * 60000;

    /**
     * Reads the earliest trigger the shadow AlarmManager holds.
     */
    private long nextTrigger() {
        return alarms().peekNextScheduledAlarm().triggerAtTime;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void setAlarmArmsTheFirstDayStillAheadWithinThePeriod() {
        AlarmReceiver receiver = new AlarmReceiver();
        // With AppTest's UTC default, MINUTE_AGO % DAY is a 1970 time carrying the same hour and
        // minute. Today's instance has passed, so setAlarm adds a day.
        receiver.setAlarm(context, 1, MINUTE_AGO % DAY, "Run", START, 0, 1);
        assertEquals(MINUTE_AGO + DAY, nextTrigger());
        // The same event ID reuses request code 1, so the new alarm replaces the old one. The end
        // date is today and the trigger is also today, so the end check lets it through.
        receiver.setAlarm(context, 1, MINUTE_AHEAD % DAY, "Run", START, MINUTE_AHEAD, 0);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(MINUTE_AHEAD, nextTrigger());

        // The start is three days ahead and 7:30 on that day is still in the future, so no day is
        // added and the trigger is today(7, 30) + 3 * DAY.
        receiver.setAlarm(context, 2, millis(1970, 1, 1, 7, 30), "Later", today(0, 0) + 3 * DAY, 0, 1);
        assertTrue(AlarmReceiver.isAlarmRunning(2));
        assertEquals(2, AlarmReceiver.getRunningAlarmCount());
        receiver.cancelAlarm(context, 1);
        assertEquals(1, AlarmReceiver.getRunningAlarmCount());
        // With event 1 cancelled, event 2's trigger is the earliest left.
        assertEquals(today(7, 30) + 3 * DAY, nextTrigger());
        receiver.cancelAlarm(context, 2);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Past the end date nothing is armed, unless the event is indefinite.
        receiver.setAlarm(context, 3, MINUTE_AGO % DAY, "Ended", START, MINUTE_AGO, 0);
        // Event 3's trigger falls tomorrow, after its end date of today, and event 4 ended in
        // 2024. Both calls go to cancelAlarm instead of arming.
        receiver.setAlarm(context, 4, millis(1970, 1, 1, 7, 30), "Old", START, millis(2024, 6, 20, 7, 30), 0);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, AlarmReceiver.getRunningAlarmCount());
        // Indefinite = 1 skips the end-date check, so the long-ended event is armed again.
        receiver.setAlarm(context, 4, millis(1970, 1, 1, 7, 30), "Old", START, millis(2024, 6, 20, 7, 30), 1);
        assertTrue(AlarmReceiver.isAlarmRunning(4));
    }

    @Test
    public void firedAlarmNotifiesArmsTheNextDayAndDismissRemovesTheNotification() {
        new AlarmReceiver().setAlarm(context, 5, MINUTE_AGO % DAY, "Run", START, 0, 1);
        // fireAlarm hands over the broadcast, and idle lets onReceive run on the main looper.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();

        Notification notification = notifications().getNotification(5);
        assertEquals("Run", notification.extras.getString(Notification.EXTRA_TITLE));
        // The clock has not moved, so the re-arm in onReceive computes the same trigger for
        // tomorrow.
        assertEquals(MINUTE_AGO + DAY, nextTrigger());

        Intent dismiss = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(DismissNotificationService.class.getName(), dismiss.getComponent().getClassName());
        assertEquals(5L, dismiss.getLongExtra("com.fentalia.crosio.MainActivity.EVENT_ID", 0));
        // Calls the service's handler directly with the saved intent, which is expected to cancel
        // notification 5.
        Robolectric.buildService(DismissNotificationService.class, dismiss).create().get().onHandleIntent(dismiss);
        assertNull(notifications().getNotification(5));
    }

    @Test
    public void startRestoresOngoingAlarmsOnlyWhenNoneIsRunning() {
        // insertEvent's arguments are name, ongoing, alarm time, start, end and indefinite. Only
        // the first event is ongoing.
        long ongoing = insertEvent("Run", 1, MINUTE_AGO % DAY, START, 0, 1);
        long completed = insertEvent("Swim", 0, MINUTE_AGO % DAY, START, 0, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(AlarmReceiver.isAlarmRunning((int) ongoing));
        assertFalse(AlarmReceiver.isAlarmRunning((int) completed));
        assertEquals(MINUTE_AGO + DAY, nextTrigger());

        long added = insertEvent("Walk", 1, MINUTE_AGO % DAY, START, 0, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The static count is still 1 from the first launch, so the second launch restores nothing
        // and "Walk" stays unarmed.
        assertFalse(AlarmReceiver.isAlarmRunning((int) added));
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}
