/*
 * Robolectric tests of the main screen's two event lists. Events are inserted before MainActivity
 * is built, the test polls until each list's adapter holds the expected count, and then it builds
 * rows straight from the adapter to check their text and visibility. The rows show that page 0 of
 * the view pager is the ongoing list and page 1 is the completed list. One test also clicks a row
 * and reads the intent MainActivity starts. The other pins the default time zone to check how the
 * day countdown is counted.
 */
package com.fentalia.crosio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.crosio.util.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.TimeZone;

public class EventListTest extends AppTest {

    /**
     * Each test builds this only after inserting its events, and the helpers below read it, so
     * calling them earlier fails on null.
     */
    private MainActivity main;

    /**
     * Finds a page's fragment by the tag FragmentPagerAdapter gives its fragments:
     * "android:switcher:", then the pager id, then the page index.
     */
    private ListFragment list(int page) {
        return (ListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
    }

    private static TextView view(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /**
     * Asks the adapter for a new row view with no convertView, so each call binds the item at that
     * position again instead of reading what the ListView laid out.
     */
    private View row(ListFragment fragment, int position) {
        return fragment.getListAdapter().getView(position, null, fragment.getListView());
    }

    @Test
    public void storedEventsShowInTheirListAndARowOpensTheCalendar() throws Exception {
        // Only the time of day matters for an alarm, so it is built on the epoch day, and the row
        // shows it as 7:30 AM.
        long alarm = millis(1970, 1, 1, 7, 30);
        // The end is 30 days after today at the same clock time, so the countdown reads exactly 30
        // days on any run date.
        long end = today(7, 30) + 30 * DAY;
        long ongoing = insertEvent("Run", 1, alarm, millis(2024, 6, 10, 7, 30), end, 0);
        insertEvent("Swim", 0, alarm, millis(2024, 6, 10, 7, 30), millis(2024, 6, 20, 7, 30), 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows appear only once the lists have loaded, so the test waits until each page holds its
        // single row.
        waitFor(() -> list(0).getListAdapter().getCount() == 1 && list(1).getListAdapter().getCount() == 1);

        View row = row(list(0), 0);
        assertEquals("Run", view(row, R.id.event_name).getText().toString());
        assertEquals("7:30 AM", view(row, R.id.event_alarm_time).getText().toString());
        assertEquals("Jun 10, 2024", view(row, R.id.start_date).getText().toString());
        assertEquals("30 days to go", view(row, R.id.days_to_go).getText().toString());

        View done = row(list(1), 0);
        assertEquals("Swim", view(done, R.id.event_name).getText().toString());
        assertEquals("Jun 20, 2024", view(done, R.id.end_date).getText().toString());
        // A completed row hides both the alarm time and the countdown and shows the end date.
        assertEquals(View.GONE, view(done, R.id.event_alarm_time).getVisibility());
        assertEquals(View.GONE, view(done, R.id.days_to_go).getVisibility());

        ListView listView = list(0).getListView();
        // The clicked id is the inserted event's id. The started intent must carry it as a string,
        // the dates as longs and the ongoing flag as an int.
        listView.performItemClick(row, 0, ongoing);
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(Long.toString(ongoing), calendar.getStringExtra(X + "EVENT_ID"));
        assertEquals("Run", calendar.getStringExtra(X + "EVENT_NAME"));
        assertEquals(alarm, calendar.getLongExtra(X + "EVENT_ALARM_TIME", 0));
        assertEquals(millis(2024, 6, 10, 7, 30), calendar.getLongExtra(X + "START_DATE", 0));
        assertEquals(end, calendar.getLongExtra(X + "END_DATE", 0));
        assertEquals(1, calendar.getIntExtra(X + "ONGOING", -1));
    }

    @Test
    public void ongoingRowsCountDownAndShowIndefiniteEvents() throws Exception {
        // Nine hours east of UTC, local midnight and an end at 10:00 fall on different UTC days;
        // the countdown counts local days from the start of today.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        // Checks that DateUtils treats local midnight in the new zone as today before any
        // countdown depends on it.
        assertEquals(today(0, 0), DateUtils.getToday().getTime());
        long alarm = millis(1970, 1, 1, 10, 0);
        long start = millis(2024, 6, 10, 10, 0);
        // The assertions expect rows in insertion order. Ends 0, 1 and 100 days ahead read Final
        // day, 1 day to go and 100 days to go. An end 101 days ahead and an end 1 day ago show no
        // countdown, so the visible range runs from today to 100 days out.
        for (int days : new int[] {0, 1, 100, 101, -1}) {
            insertEvent("In " + days, 1, alarm, start, today(10, 0) + days * DAY, 0);
        }
        // The indefinite flag is set with the end equal to the start. The row must still read
        // Indefinite, carry 0L as the end date's tag and hide the countdown.
        insertEvent("Always", 1, alarm, start, start, 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> list(0).getListAdapter().getCount() == 6);

        assertEquals("Final day", view(row(list(0), 0), R.id.days_to_go).getText().toString());
        assertEquals("1 day to go", view(row(list(0), 1), R.id.days_to_go).getText().toString());
        assertEquals("100 days to go", view(row(list(0), 2), R.id.days_to_go).getText().toString());
        assertEquals(View.GONE, view(row(list(0), 3), R.id.days_to_go).getVisibility());
        assertEquals(View.GONE, view(row(list(0), 4), R.id.days_to_go).getVisibility());
        View always = row(list(0), 5);
        assertEquals("Indefinite", view(always, R.id.end_date).getText().toString());
        assertEquals(0L, view(always, R.id.end_date).getTag());
        assertEquals(View.GONE, view(always, R.id.days_to_go).getVisibility());
    }
}
