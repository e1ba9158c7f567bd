/*
 * Runs the delete confirmation for the event the calendar activity is showing: the positive button
 * removes the event row and its crossed-month rows, cancels its alarm and closes the activity; the
 * negative button does nothing.
 */
package com.fentalia.crosio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fentalia.crosio.contentprovider.EventContentProvider;

/**
 * 削除ダイアログの処理
 *
 */
class DeleteEventDialogListener implements DialogInterface.OnClickListener {

    final CalendarActivity activity;

    DeleteEventDialogListener(CalendarActivity calendarActivity) {
        activity = calendarActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // eventId is a String used directly in both where clauses and parsed as a long for
                // the alarm cancel, so it must hold the numeric row id.
                activity.getContentResolver().delete(
                        EventContentProvider.EVENTS_URI,
                        "_id=" + activity.eventId,
                        null);
                activity.getContentResolver().delete(
                        EventContentProvider.CROSSED_MONTHS_URI,
                        "event_id=" + activity.eventId,
                        null);
                final Context context = ((AlertDialog) dialog).getContext();
                activity.alarmReceiver.cancelAlarm(context, Long.parseLong(activity.eventId));
                // Nothing is left for the calendar's onStop to write back for the deleted event.
                activity.getEntries().clear();
                // finish runs last, after the rows, the alarm and the in-memory entries are gone.
                activity.finish();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
