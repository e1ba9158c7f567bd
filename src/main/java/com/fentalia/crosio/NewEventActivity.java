/*
 * Screen for creating an event with a name, alarm time, start and end dates and an indefinite
 * flag. Dates and times live only as text in the form's TextViews and are parsed back through
 * timeFormat and dateFormat whenever they are needed, so each format must parse what it prints.
 * Pickers open as dialog fragments whose results come back through onTimeSet and onDateSet. The
 * accept item checks the name, confirmAndSave either saves the event as running or asks first, and
 * saveEvent inserts the row and returns its details in a RESULT_OK intent.
 */
package com.fentalia.crosio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fentalia.crosio.util.DateUtils;
import com.fentalia.crosio.contentprovider.EventContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * アラームを新規作成するActivity
 *
 */
public class NewEventActivity extends ActionBarActivity implements
        TimePickerDialog.OnTimeSetListener,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        OnDateSetListener {

    /**
     * 時刻Formatter
     */
    protected SimpleDateFormat timeFormat;

    /**
     * 日付Formatter
     */
    protected SimpleDateFormat dateFormat;

    /**
     * 文字列の日付をGregorianCalendarに変換する
     *
     */
    protected GregorianCalendar parseDate(final SimpleDateFormat df,
                                          final String strDateTime) {
        // The instance starts at now, but setTime replaces it entirely with the parsed value. Text
        // the format cannot parse becomes a RuntimeException that carries the text, so each caller
        // relies on the view holding text this format produced.
        final GregorianCalendar calendar = (GregorianCalendar) Calendar
                .getInstance();
        try {
            calendar.setTime(df.parse(strDateTime));
        } catch (ParseException e) {
            throw new RuntimeException(String.format(
                    "Can't parse date time string %s", strDateTime), e);
        }
        return calendar;
    }

    /**
     * 時刻選択Pickerの状態をセット
     *
     */
    protected void showTimePicker(TextView timeView) {
        // The alarm view's text is parsed and passed as millis under TIME_IN_MILLIS, which
        // TimePickerFragment reads to preset its hour and minute; malformed text throws here
        // through parseDate.
        final GregorianCalendar calendar = parseDate(timeFormat, timeView
                .getText().toString());
        final Bundle bundle = new Bundle();
        bundle.putLong("com.fentalia.crosio.NewEventActivity.TIME_IN_MILLIS", calendar.getTimeInMillis());
        final DialogFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setArguments(bundle);
        timePickerFragment.show(getSupportFragmentManager(), "com.fentalia.crosio.NewEventActivity.TIME_PICKER");
    }

    /**
     * 日付選択Pickerの状態をセット
     *
     */
    protected void showDatePicker(TextView dateView, String dateType) {
        final GregorianCalendar calendar = (GregorianCalendar) Calendar
                .getInstance();
        // Unlike parseDate, a parse failure is swallowed here, so an unreadable date opens the
        // picker at the current date and time.
        try {
            calendar.setTime(dateFormat.parse(dateView.getText().toString()));
        } catch (ParseException e) {
            // Do nothing
        }

        final Bundle bundle = new Bundle();
        bundle.putLong("com.fentalia.crosio.NewEventActivity.TIME_IN_MILLIS", calendar.getTimeInMillis());
        bundle.putString("com.fentalia.crosio.NewEventActivity.DATE_TYPE", dateType);

        // 終了日付選択時の場合、開始日付も渡す
        if (dateType.equals("com.fentalia.crosio.NewEventActivity.END_DATE_TYPE")) {
            // The start date goes through parseDate, so an unreadable start date throws here even
            // though the end date above was allowed to fall back.
            final TextView startDateView = (TextView) findViewById(R.id.start_date);
            final GregorianCalendar startDate = parseDate(dateFormat,
                    startDateView.getText().toString());
            bundle.putLong("com.fentalia.crosio.NewEventActivity.START_DATE_IN_MILLIS",
                    startDate.getTimeInMillis());
        }
        // The DATE_TYPE value matches the strings onDateSet compares against to decide which field
        // to update.
        final DialogFragment dateTimePickerFragment = new DatePickerFragment();
        dateTimePickerFragment.setArguments(bundle);
        dateTimePickerFragment.show(getSupportFragmentManager(), "com.fentalia.crosio.NewEventActivity.DATE_PICKER");
    }

    /**
     * DatePickerで日付選択されたときに呼ばれる
     *
     */
    @Override
    public void onDateSet(String dateType, DatePicker view, int year,
                          int monthOfYear, int dayOfMonth) {
        final GregorianCalendar calendar = (GregorianCalendar) Calendar
                .getInstance();
        // monthOfYear is zero-based, and the time of day stays at now.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // 開始日の場合
        if (dateType.equals("com.fentalia.crosio.NewEventActivity.START_DATE_TYPE")) {
            final TextView startDateView = (TextView) findViewById(R.id.start_date);
            startDateView.setText(dateFormat.format(calendar.getTime()));
        } else if (dateType.equals("com.fentalia.crosio.NewEventActivity.END_DATE_TYPE")) { // 終了日の場合
            // The end date is clamped: if the picked day falls before the parsed start date, the
            // end text becomes a copy of the start text, so with a start on the 10th, picking the
            // 5th gives an end on the 10th. A dateType matching neither key leaves the form
            // unchanged.
            final TextView startDateView = (TextView) findViewById(R.id.start_date);
            final TextView endDateView = (TextView) findViewById(R.id.end_date);
            final GregorianCalendar startDate = parseDate(dateFormat,
                    startDateView.getText().toString());
            if (calendar.before(startDate)) {
                endDateView.setText(startDateView.getText().toString());
            } else {
                endDateView.setText(dateFormat.format(calendar.getTime()));
            }
        }
    }

    /**
     * アラーム・イベント情報をデータベースに入れる
     *
     */
    protected void saveEvent(int onGoing) {
        final TextView alarmTimeView = (TextView) findViewById(R.id.alarm_time);
        final GregorianCalendar alarmTime = parseDate(timeFormat, alarmTimeView
                .getText().toString());

        final TextView startDateView = (TextView) findViewById(R.id.start_date);
        final GregorianCalendar startDate = parseDate(dateFormat,
                startDateView.getText().toString());

        // The alarm's hour and minute are copied into both parsed dates and seconds are cleared,
        // so an alarm of 07:30 with a start on the 10th gives start_date at 07:30:00 on the 10th;
        // the alarm column stores the parsed alarm value as it is.
        startDate.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        startDate.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
        startDate.set(Calendar.SECOND, 0);

        final TextView endDateView = (TextView) findViewById(R.id.end_date);
        final GregorianCalendar endDate = parseDate(dateFormat,
                endDateView.getText().toString());

        endDate.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        endDate.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
        endDate.set(Calendar.SECOND, 0);

        final EditText eventNameView = (EditText) findViewById(R.id.event_name);
        final CheckBox indefiniteCheckBox = (CheckBox) findViewById(R.id.indefinite);

        // アラーム・イベント情報
        final ContentValues values = new ContentValues();
        values.put("name", eventNameView.getText()
                .toString());
        // ongoing comes from the caller: 1 from the normal path in confirmAndSave and 0 when the
        // user confirms saving an event whose end is past.
        values.put("ongoing", onGoing);
        values.put("alarm", alarmTime.getTimeInMillis());
        values.put("start_date", startDate.getTimeInMillis());
        values.put("end_date", endDate.getTimeInMillis());
        values.put("indefinite",
                indefiniteCheckBox.isChecked() ? 1 : 0);
        // データベースにアラーム・イベント登録
        final Uri insertUri = getContentResolver().insert(EventContentProvider.EVENTS_URI, values);

        // アラーム登録をメインActivityに通知
        final Intent intent = new Intent();
        // ContentUris.parseId reads the new row id from the trailing segment of the uri that the
        // insert returns.
        intent.putExtra("com.fentalia.crosio.MainActivity.EVENT_ID", ContentUris.parseId(insertUri));
        intent.putExtra("com.fentalia.crosio.MainActivity.ALARM_TIME",
                alarmTime.getTimeInMillis());
        intent.putExtra("com.fentalia.crosio.MainActivity.EVENT_NAME", eventNameView.getText()
                .toString());
        intent.putExtra("com.fentalia.crosio.MainActivity.START_DATE", startDate
                .getTimeInMillis());
        intent.putExtra("com.fentalia.crosio.MainActivity.END_DATE", endDate.getTimeInMillis());
        intent.putExtra("com.fentalia.crosio.MainActivity.ONGOING", indefiniteCheckBox.isChecked() ? 1
                : 0);
        // The result is set before finish so the caller receives RESULT_OK with these extras.
        setResult(Activity.RESULT_OK, intent);

        // アラーム作成の通知をユーザに行う
        showEventCreatedToast();
        finish();
    }

    /**
     * デフォルトの日付・時刻をViewにセットする
     *
     */
    protected void setDefaultDates() {
        // A single Calendar instance fills all three views, so the form opens with the alarm at
        // the current time and both dates on today.
        final GregorianCalendar calendar = (GregorianCalendar) Calendar
                .getInstance();
        final TextView alarmTimeView = (TextView) findViewById(R.id.alarm_time);
        alarmTimeView.setText(timeFormat.format(calendar.getTime()));

        final TextView startDateView = (TextView) findViewById(R.id.start_date);
        startDateView.setText(dateFormat.format(calendar.getTime()));

        final TextView endDateView = (TextView) findViewById(R.id.end_date);
        endDateView.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * アラームの終了日付・時刻をチェックし、現在時刻よりも過去の場合ユーザに確認する
     *
     */
    protected void confirmAndSave() {
        final TextView endDateView = (TextView) findViewById(R.id.end_date);
        final GregorianCalendar endDate = parseDate(dateFormat, endDateView
                .getText().toString());
        final TextView alarmTimeView = (TextView) findViewById(R.id.alarm_time);
        final GregorianCalendar alarmTime = parseDate(timeFormat, alarmTimeView
                .getText().toString());
        final CheckBox indefiniteCheckBox = (CheckBox) findViewById(R.id.indefinite);
        // The end date is combined with the alarm's hour and minute, seconds cleared, the same way
        // saveEvent builds end_date, so the check tests the value that will be stored.
        endDate.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        endDate.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
        endDate.set(Calendar.SECOND, 0);

        // アラーム終了日時が現在時刻より前の場合は、確認の上で停止状態として登録する
        // 無期限とチェックしている場合は常に動作状態として登録する
        if (!indefiniteCheckBox.isChecked()
                && endDate.getTimeInMillis() < System.currentTimeMillis()) {
            // One listener serves both buttons, and CancelEventListener acts only on the positive
            // one, so cancel just closes the dialog and keeps the form. For example, an end date
            // of today with an alarm at 08:00, checked at 09:00 with indefinite unchecked, shows
            // this dialog, and confirming saves with ongoing 0.
            final DialogInterface.OnClickListener alertDialogListener = new CancelEventListener(this);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    getResources().getString(
                            R.string.alert_create_completed_event))
                    .setPositiveButton(
                            getResources().getString(R.string.alert_ok),
                            alertDialogListener)
                    .setNegativeButton(
                            getResources().getString(R.string.alert_cancel),
                            alertDialogListener);
            builder.show();
        } else {
            saveEvent(1);
        }
    }

    /**
     * アラーム作成完了Toastをユーザに表示する
     *
     */
    protected void showEventCreatedToast() {
        final Toast toast = Toast.makeText(this, R.string.toast_event_created,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * アラーム新規作成中止Toastをユーザに表示する
     *
     */
    protected void showEventCancelledToast() {
        final Toast toast = Toast.makeText(this, R.string.toast_event_cancelled,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * アラーム登録処理を中止しこのActivityを終了する
     *
     */
    protected void cancelAndFinish() {
        // RESULT_CANCELED is set before finishing and nothing is written to the provider.
        setResult(Activity.RESULT_CANCELED);
        showEventCancelledToast();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back shows the same cancelled toast; super.onBackPressed then finishes without setting a
        // result, which the framework reports as RESULT_CANCELED.
        showEventCancelledToast();
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While indefinite is checked the end date view is disabled, but its text is kept and
        // saveEvent still stores it as end_date.
        final TextView endDateView = (TextView) findViewById(R.id.end_date);
        if (isChecked) {
            endDateView.setEnabled(false);
        } else {
            endDateView.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps on the three form views to their pickers by view id, marking date picks as
        // start or end; other ids are ignored.
        switch (v.getId()) {
            case R.id.start_date:
                showDatePicker((TextView) v, "com.fentalia.crosio.NewEventActivity.START_DATE_TYPE");
                break;
            case R.id.end_date:
                showDatePicker((TextView) v, "com.fentalia.crosio.NewEventActivity.END_DATE_TYPE");
                break;
            case R.id.alarm_time:
                showTimePicker((TextView) v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_event);

        // Formatter
        // 時刻と日付のフォーマッタ
        timeFormat = DateUtils.getTimeFormat(getApplicationContext());
        // Both formats must exist before setDefaultDates below, which formats with them.
        dateFormat = DateUtils.getDateFormat(getApplicationContext());

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        // 無期限チェックボタンのリスナ
        final CheckBox indefiniteCheckBox = (CheckBox) findViewById(R.id.indefinite);
        indefiniteCheckBox.setOnCheckedChangeListener(this);

        // デフォルトの日付・時刻を設定
        setDefaultDates();

        // 文字数制限のリスナ
        final EditText eventName = (EditText) findViewById(R.id.event_name);
        eventName.addTextChangedListener(new MaxLengthTextWatcher(this,
                eventName));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.new_event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean result;
        switch (id) {
            case R.id.action_accept:
                // 入力チェックを行い、問題がなければアラーム登録処理を実行する
                final EditText eventName = (EditText) findViewById(R.id.event_name);
                // An empty name only shows a toast and leaves the form open; a name of only spaces
                // passes TextUtils.isEmpty.
                if (TextUtils.isEmpty(eventName.getText().toString())) {
                    final Toast toast = Toast.makeText(this,
                            R.string.toast_event_name_missing,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    confirmAndSave();
                }
                // Both handled items return true so the menu event is consumed; other items go to
                // the superclass.
                result = true;
                break;
            case R.id.action_cancel:
                cancelAndFinish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The picked hour and minute are set on a calendar for now and formatted back into the
        // alarm view; only that text survives, so whatever timeFormat does not print is lost
        // before saveEvent parses it.
        final GregorianCalendar calendar = (GregorianCalendar) Calendar
                .getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        final TextView timeView = (TextView) findViewById(R.id.alarm_time);
        timeView.setText(timeFormat.format(calendar.getTime()));
    }
}
