/*
 * Static date helpers that build calendars and Dates from epoch millis in the default zone and
 * locale. They pack dates into yyyyMMdd and yyyyMM ints and take them apart, and count differences
 * in local days. They also build date and time formats from the system setting or the locale, and
 * remove a global layout listener with the method each API level provides.
 */
package com.fentalia.crosio.util;

import static android.text.format.DateUtils.DAY_IN_MILLIS;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

	public static GregorianCalendar getCalendar(long time) {
		// The cast needs the default calendar to be Gregorian, and any other type throws
		// ClassCastException.
		GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar;
	}

	public static Date getToday() {
		GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
		// Midnight at the start of today.
		calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	public static Locale getLocale(Context context) {
		// Locale of the current resource configuration, used by the custom-pattern formats below.
		return context.getResources().getConfiguration().locale;
	}

	public static Date getDate(long time) {
		return getCalendar(time).getTime();
	}

	public static int getDateInt(long time) {
		GregorianCalendar calendar = getCalendar(time);
		// Calendar.MONTH is 0-based, hence the +1, so month index 2 with day 7 packs as yyyy0307.
		return toDateInt(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DATE));
	}

	// Packs a date as yyyyMMdd.
	public static int toDateInt(int year, int month, int day) {
		return year * 10000 + month * 100 + day;
	}

	// Whole days between the two dates, each truncated to its local day.
	public static int daysBetween(Date d1, Date d2) {
		long t1 = d1.getTime();
		// The zone offset makes local midnight a multiple of DAY_IN_MILLIS.
		// Subtracting the remainder then moves each time to its local day boundary.
		t1 += TimeZone.getDefault().getOffset(t1);
		long shift1 = t1 % DAY_IN_MILLIS;
		t1 = t1 - shift1;
		long t2 = d2.getTime();
		t2 += TimeZone.getDefault().getOffset(t2);
		long shift2 = t2 % DAY_IN_MILLIS;
		t2 = t2 - shift2;
		// Positive when d1 falls on a later local day. With a zero offset, times at 2.5 days and
		// 0.9 days truncate to 2 and 0, giving 2. Each time uses its own offset, so a
		// daylight-saving change between them does not shift the count.
		return (int) ((t1 - t2) / DAY_IN_MILLIS);
	}

	public static int getYear(int dateInt) {
		// Floor of dateInt/10000 strips month and day, so 12345678 gives 1234. For non-negative
		// input this equals integer division.
		return (int) Math.floor(dateInt / 10000d);
	}

	public static int getMonth(int dateInt) {
		int year = getYear(dateInt);
		// Removes year*10000 and floors the hundreds: 12345678 becomes 5678, then 56.
		return (int) Math.floor((dateInt - year * 10000) / 100d);
	}

	public static int getDay(int dateInt) {
		int year = getYear(dateInt);
		int month = getMonth(dateInt);
		// What is left after year and month: 12345678 gives 78.
		return dateInt - year * 10000 - month * 100;
	}

	// Turns a yyyyMMdd value into yyyyMM.
	public static int getYearMonth(int dateInt) {
		// Example: 12345678 gives 1234*100 + 56 = 123456.
		return getYear(dateInt) * 100 + getMonth(dateInt);
	}

	public static int getDayOfMonth(long time) {
		return getCalendar(time).get(GregorianCalendar.DAY_OF_MONTH);
	}

	public static int getYearMonthInt(long time) {
		GregorianCalendar calendar = getCalendar(time);
		// Same yyyyMM packing as getYearMonth, built from the 0-based month plus 1, so month index
		// 11 in year Y gives Y*100 + 12.
		return calendar.get(GregorianCalendar.YEAR) * 100 + 1
				+ calendar.get(GregorianCalendar.MONTH);
	}

	public static SimpleDateFormat getMediumDateFormat(Context context) {
		String format = Settings.System.getString(context.getContentResolver(),
				Settings.System.DATE_FORMAT);
		// Uses the system DATE_FORMAT pattern when one is set, and otherwise the platform medium
		// format for the app context. The cast needs that format to be a SimpleDateFormat.
		return TextUtils.isEmpty(format) ? (SimpleDateFormat) android.text.format.DateFormat
				.getMediumDateFormat(context.getApplicationContext()) : new SimpleDateFormat(
				format, getLocale(context));
	}

	public static SimpleDateFormat getDateFormat(Context context) {
		String format = Settings.System.getString(context.getContentResolver(),
				Settings.System.DATE_FORMAT);
		// Same system-pattern check, but the fallback is java.text's FULL date style in the
		// configuration locale rather than the medium style.
		return TextUtils.isEmpty(format) ? (SimpleDateFormat) DateFormat.getDateInstance(
				DateFormat.FULL, getLocale(context)) : new SimpleDateFormat(format,
				getLocale(context));
	}

	public static SimpleDateFormat getTimeFormat(Context context) {
		// The platform time format follows the user's 12- or 24-hour setting.
		return (SimpleDateFormat) android.text.format.DateFormat.getTimeFormat(context
				.getApplicationContext());
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
		// Before Jelly Bean only removeGlobalOnLayoutListener exists, and @TargetApi lets the
		// newer removeOnGlobalLayoutListener compile behind this version check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}else{
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}
}
