/*
 * Turns event rows from a cursor into list item text for a SimpleCursorAdapter. setViewValue
 * handles the alarm, start_date, end_date and indefinite columns: it finds the target TextView
 * inside the passed view, writes formatted text and, for times, keeps the raw millis as the view's
 * tag. Any other column returns false, so the adapter binds it itself. The mode field controls
 * extra visibility: mode 0 hides the alarm time, and only mode 1 shows the days-to-go countdown
 * and the indefinite label.
 */
package com.fentalia.crosio;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.fentalia.crosio.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventCursorBinder implements SimpleCursorAdapter.ViewBinder {

    private Context context;
    private int mode;

    public EventCursorBinder(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean bound = false;
        // Column indexes are looked up by name on each call, so the binder does not depend on the
        // column order of the adapter's cursor.
        if (columnIndex == cursor.getColumnIndex("alarm")) {
            final long timeInMillis = cursor.getLong(columnIndex);
            final Date alarmTime = DateUtils.getDate(timeInMillis);
            final SimpleDateFormat format = DateUtils
                    .getTimeFormat(context);

            final TextView alarmTimeView = (TextView) view
                    .findViewById(R.id.event_alarm_time);
            alarmTimeView.setText(format.format(alarmTime));
            alarmTimeView.setTag(timeInMillis);
            // Only mode 0 hides the time; in any other mode this method leaves the view's
            // visibility unchanged.
            if (mode == 0) {
                alarmTimeView.setVisibility(View.GONE);
            }
            bound = true;
        } else if (columnIndex == cursor
                .getColumnIndex("start_date")) {
            final long timeInMillis = cursor.getLong(columnIndex);
            final Date startDate = DateUtils
                    .getDate(timeInMillis);
            final SimpleDateFormat format = DateUtils
                    .getMediumDateFormat(context);

            final TextView startDateView = (TextView) view
                    .findViewById(R.id.start_date);
            startDateView.setText(format.format(startDate));
            startDateView.setTag(timeInMillis);
            bound = true;
        } else if (columnIndex == cursor
                .getColumnIndex("end_date")) {
            final long timeInMillis = cursor.getLong(columnIndex);
            final Date endDate = DateUtils
                    .getDate(timeInMillis);
            final SimpleDateFormat format = DateUtils
                    .getMediumDateFormat(context);

            final TextView endDateView = (TextView) view
                    .findViewById(R.id.end_date);
            endDateView.setText(format.format(endDate));
            endDateView.setTag(timeInMillis);
            // daysBetween(endDate, today) gives the countdown value. For example, 0 shows the
            // final-day text, 1 shows "1 " plus day_to_go, 45 shows "45 " plus days_to_go, and
            // negative values or anything above 100 hide the view.
            final int daysFromToday = DateUtils.daysBetween(endDate,
                    DateUtils.getToday());

            final TextView daysToGoView = (TextView) view
                    .findViewById(R.id.days_to_go);

            if (mode == 1) {
                if (daysFromToday == 0) { // 終了日当日の場合
                    daysToGoView.setText(String.format("%s", context
                            .getResources().getString(R.string.final_day)));
                    daysToGoView.setVisibility(View.VISIBLE);
                } else if (daysFromToday == 1) { // 残り1日の場合
                    daysToGoView
                            .setText(String.format("%d %s",
                                    daysFromToday,
                                    context.getResources().getString(
                                            R.string.day_to_go)));
                    daysToGoView.setVisibility(View.VISIBLE);
                } else if (daysFromToday > 1 && daysFromToday <= 100) {
                    // 残り2日から100日の場合
                    daysToGoView.setText(String.format("%d %s",
                            daysFromToday, context.getResources().getString(
                                    R.string.days_to_go)));
                    daysToGoView.setVisibility(View.VISIBLE);
                } else { // それ以外の場合は残り日数を表示しない
                    daysToGoView.setVisibility(View.GONE);
                }
            } else { // モードが1以外の場合は残り日数を表示しない
                daysToGoView.setVisibility(View.GONE);
            }
            bound = true;
        } else if (columnIndex == cursor
                .getColumnIndex("indefinite")) {
            final int indefinite = cursor.getInt(columnIndex);
            final TextView endDateView = (TextView) view
                    .findViewById(R.id.end_date);
            final TextView daysToGoView = (TextView) view
                    .findViewById(R.id.days_to_go);

            // This branch overrides the text and tag that the end_date branch set, so it only
            // shows for a row if it runs after that branch; the tag becomes 0L instead of the
            // millis. In mode 1 with indefinite 0, nothing here changes, so the countdown from the
            // end_date branch stays.
            if (mode == 1) {
                if (indefinite == 1) {
                    endDateView.setText(R.string.indefinite);
                    endDateView.setTag(0L);
                    daysToGoView.setVisibility(View.GONE);
                }
            } else { // モードが1以外の場合は残り日数を表示しない
                daysToGoView.setVisibility(View.GONE);
            }
            bound = true;
        }
        return bound;
    }
}
