/*
 * Re-arms alarms for events stored as ongoing; the context and AlarmReceiver are given up front so
 * the task can run as a plain Runnable. run acts only when AlarmReceiver reports no running
 * alarms. It then reads each event with ongoing=1 through the content provider and passes every
 * event whose alarm is not already running to setAlarm, with its alarm time, name, dates and
 * indefinite flag.
 */
package com.fentalia.crosio;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fentalia.crosio.contentprovider.EventContentProvider;

/**
 * 起動中のアラームをデータベースから読み込み、再設定する
 *
 */
public class AlarmRestoreTask implements Runnable {

    private final String TAG = AlarmRestoreTask.class.toString();
    private Context context;
    private AlarmReceiver alarmReceiver;

    /**
     * コンストラクタ
     *
     */
    public AlarmRestoreTask(Context context, AlarmReceiver alarmReceiver) {
        this.context = context;
        this.alarmReceiver = alarmReceiver;
    }

    @Override
    public void run() {
            // If even one alarm is counted as running, the whole restore is skipped, including
            // ongoing events whose own alarms are not running.
            if (AlarmReceiver.getRunningAlarmCount() <= 0) {
                // 起動中(ongoing=true)のアラームのイベント情報を取得する
                final String[] projection = {"_id",
                        "alarm", "name",
                        "start_date", "end_date",
                        "indefinite"};
                final Cursor cursor = context.getContentResolver().query(
                        EventContentProvider.EVENTS_URI,
                        projection,
                        "ongoing=1", null, null);
                long eventId;
                while (cursor.moveToNext()) {
                    // The id column is read as text and parsed, so the row id must be numeric; the
                    // running check below receives it as an int.
                    eventId = Long.parseLong(cursor.getString(cursor.getColumnIndex("_id")));

                    // 既にアラームが起動がされている場合は、そのまま次のループに移る
                    if (AlarmReceiver.isAlarmRunning((int) eventId)) {
                        Log.d(TAG, String.format(
                                "Alarm (%d) is already running.",
                                eventId));
                    } else { // アラームを起動させる
                        Log.d(TAG, String.format(
                                "Need to set alarm (%d) on the app start..",
                                eventId));
                        final long alarmTimeInMillis = cursor.getLong(cursor.getColumnIndex("alarm"));
                        final String eventName = cursor.getString(cursor.getColumnIndex("name"));
                        final long startDateInMillis = cursor.getLong(cursor.getColumnIndex("start_date"));
                        final long endDateInMillis = cursor.getLong(cursor.getColumnIndex("end_date"));
                        final int indefinite = cursor.getInt(cursor.getColumnIndex("indefinite"));
                        alarmReceiver.setAlarm(context, eventId,
                                alarmTimeInMillis, eventName,
                                startDateInMillis, endDateInMillis, indefinite);
                    }
                }
                // The cursor is closed only after the loop has visited every row.
                cursor.close();
            }
    }
}
