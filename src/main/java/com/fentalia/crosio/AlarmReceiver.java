package com.fentalia.crosio;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.fentalia.crosio.util.DateUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Arms each event's daily alarm through AlarmManager. When it fires, the event's notification is
 * posted and the next day's alarm is armed. Running alarms are counted in this process only, so
 * the count starts at 0 after a restart.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final Set<Integer> runningAlarms = new HashSet<Integer>();

    public static int getRunningAlarmCount() {
        return runningAlarms.size();
    }

    public static boolean isAlarmRunning(int eventId) {
        return runningAlarms.contains(eventId);
    }

    /**
     * Arms the alarm at the alarm time's hour and minute on the first day, from the start date
     * on, that is still ahead. Nothing is armed once that day is past the end date, unless the
     * event is indefinite (an end date of 0 means indefinite too). The request code is the event
     * ID, so a newer alarm of the same event replaces the older one.
     */
    public void setAlarm(Context context, long eventId, long alarmTime, String eventName,
                         long startDate, long endDate, int indefinite) {
        final long now = System.currentTimeMillis();
        final GregorianCalendar alarm = DateUtils.getCalendar(alarmTime);
        final GregorianCalendar next = DateUtils.getCalendar(Math.max(startDate, now));
        next.set(Calendar.HOUR_OF_DAY, alarm.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, alarm.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= now) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (indefinite == 0 && endDate != 0
                && DateUtils.getDateInt(next.getTimeInMillis()) > DateUtils.getDateInt(endDate)) {
            cancelAlarm(context, eventId);
            return;
        }

        final Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("com.fentalia.crosio.MainActivity.EVENT_ID", eventId);
        intent.putExtra("com.fentalia.crosio.MainActivity.ALARM_TIME", alarmTime);
        intent.putExtra("com.fentalia.crosio.MainActivity.EVENT_NAME", eventName);
        intent.putExtra("com.fentalia.crosio.MainActivity.START_DATE", startDate);
        intent.putExtra("com.fentalia.crosio.MainActivity.END_DATE", endDate);
        intent.putExtra("com.fentalia.crosio.AlarmReceiver.INDEFINITE", indefinite);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) eventId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
        runningAlarms.add((int) eventId);
    }

    public void cancelAlarm(Context context, long eventId) {
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) eventId,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        runningAlarms.remove((int) eventId);
    }

    /**
     * Posts the event's notification under the event ID, whose dismiss action removes it through
     * DismissNotificationService, then arms the next day's alarm.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final long eventId = intent.getLongExtra("com.fentalia.crosio.MainActivity.EVENT_ID", 0);
        final String eventName = intent.getStringExtra("com.fentalia.crosio.MainActivity.EVENT_NAME");

        final Intent dismissIntent = new Intent(context, DismissNotificationService.class);
        dismissIntent.putExtra("com.fentalia.crosio.MainActivity.EVENT_ID", eventId);
        final PendingIntent dismiss = PendingIntent.getService(context, (int) eventId,
                dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(eventName)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel,
                        context.getString(R.string.dismiss), dismiss);
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) eventId, builder.build());

        setAlarm(context, eventId,
                intent.getLongExtra("com.fentalia.crosio.MainActivity.ALARM_TIME", 0),
                eventName,
                intent.getLongExtra("com.fentalia.crosio.MainActivity.START_DATE", 0),
                intent.getLongExtra("com.fentalia.crosio.MainActivity.END_DATE", 0),
                intent.getIntExtra("com.fentalia.crosio.AlarmReceiver.INDEFINITE", 0));
    }
}
