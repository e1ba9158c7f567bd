package com.fentalia.crosio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fentalia.crosio.contentprovider.EventContentProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up: a phone-sized screen, UTC and US English, a fresh alarm count, and small helpers
 * for the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTest {

    static final String X = "com.fentalia.crosio.internal.";
    static final long DAY = 86400000L;

    Context context;
    ContentResolver resolver;

    @Before
    public void setUpApp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // A loader thread left from the last test may have cached a provider on that test's
        // application; this test's own provider replaces it.
        Robolectric.setupContentProvider(EventContentProvider.class, "com.fentalia.crosio.contentprovider");
        // The running count lives in a static set, which outlives each test's application.
        Field running = AlarmReceiver.class.getDeclaredField("runningAlarms");
        running.setAccessible(true);
        ((Set<?>) running.get(null)).clear();
    }

    static long millis(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /** Today at the given time of day. */
    static long today(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        return millis(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), hour, minute);
    }

    long insertEvent(String name, int ongoing, long alarm, long start, long end, int indefinite) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("ongoing", ongoing);
        values.put("alarm", alarm);
        values.put("start_date", start);
        values.put("end_date", end);
        values.put("indefinite", indefinite);
        return ContentUris.parseId(resolver.insert(EventContentProvider.EVENTS_URI, values));
    }

    long insertCrossed(long eventId, int indicator, int value) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("indicator", indicator);
        values.put("value", value);
        return ContentUris.parseId(resolver.insert(EventContentProvider.CROSSED_MONTHS_URI, values));
    }

    Cursor query(Uri uri, String selection) {
        return resolver.query(uri, null, selection, null, "_id");
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets loaders finish on their own threads and deliver to the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
