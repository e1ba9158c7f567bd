/*
 * Drives CalendarActivity through Robolectric with event extras keyed under X. It checks the
 * header, the month pager's page count and bounds, gray shading outside the event's period, and
 * navigation by arrows, swipes and the go-to-date dialog. It also checks crossing days that show
 * on two pages at once, and storing the crossed months through EventContentProvider when the
 * screen stops. Cells are read from each page's 42-cell grid, which under AppTest's US locale
 * starts on Sunday. The last tests check MonthPagerAdapter's yyyyMMdd arithmetic directly.
 */
package com.fentalia.crosio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.fentalia.crosio.contentprovider.EventContentProvider;
import com.fentalia.crosio.layout.Side;
import com.fentalia.crosio.view.InfiniteViewPager;
import com.fentalia.crosio.view.MonthPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class CalendarActivityTest extends AppTest {

    /**
     * Background expected on days outside the period. Days inside it are white.
     */
    static final int GRAY = 0xFFE0E0E0;
    /**
     * Only the time of day matters here: 7:30, on 1 January 1970 in UTC.
     */
    static final long ALARM = millis(1970, 1, 1, 7, 30);

    /**
     * The event ID travels as a String, unlike the numeric extras that follow.
     */
    static Intent eventIntent(long id, String name, long start, long end, int ongoing) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CalendarActivity.class);
        intent.putExtra(X + "EVENT_ID", Long.toString(id));
        intent.putExtra(X + "EVENT_NAME", name);
        intent.putExtra(X + "EVENT_ALARM_TIME", ALARM);
        intent.putExtra(X + "START_DATE", start);
        intent.putExtra(X + "END_DATE", end);
        intent.putExtra(X + "ONGOING", ongoing);
        return intent;
    }

    static ActivityController<CalendarActivity> controller(long start, long end) {
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class,
                eventIntent(1, "Run", start, end, 1)).setup();
        // Runs whatever setup posted to the main looper before the test inspects the screen.
        idle();
        return controller;
    }

    static CalendarActivity open(long start, long end) {
        return controller(start, end).get();
    }

    static InfiniteViewPager pager(CalendarActivity calendar) {
        return (InfiniteViewPager) calendar.findViewById(R.id.infiniteviewpager);
    }

    /**
     * The page holder's parent contains that page's day grid. The index counts cells from the top
     * left, starting at 0.
     */
    static View cell(CalendarActivity calendar, int page, int index) {
        GridView grid = (GridView) calendar.pagerAdapter.getPageHolder(page).getParent()
                .findViewById(R.id.gridview);
        return grid.getChildAt(index);
    }

    static int background(View cell) {
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    /**
     * A day counts as tappable when its number has a click listener.
     */
    static boolean tappable(View cell) {
        return cell.findViewById(R.id.day_cell_textview).hasOnClickListeners();
    }

    static void tap(View cell) {
        cell.findViewById(R.id.day_cell_textview).performClick();
    }

    static boolean crossed(View cell) {
        return cell.findViewById(R.id.crossed_view).getVisibility() == View.VISIBLE;
    }

    static String text(CalendarActivity calendar, int id) {
        return ((TextView) calendar.findViewById(id)).getText().toString();
    }

    static int visibility(CalendarActivity calendar, int id) {
        return calendar.findViewById(id).getVisibility();
    }

    /**
     * Runs both option-menu callbacks on a fresh RoboMenu, so the visibility of items can be read
     * without an action bar.
     */
    static RoboMenu menu(CalendarActivity calendar) {
        RoboMenu menu = new RoboMenu(calendar);
        calendar.onCreateOptionsMenu(menu);
        calendar.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Drags most of a page towards direction (1 next, -1 previous) and lets the pager settle. */
    static void swipe(CalendarActivity calendar, int direction) {
        InfiniteViewPager pager = pager(calendar);
        pager.beginFakeDrag();
        // A negative offset drags towards the next page. Seventy percent of the width is well past
        // the midpoint, so the pager is expected to settle on the neighbour.
        pager.fakeDragBy(-direction * 0.7f * pager.getWidth());
        pager.endFakeDrag();
        // The settle animation runs out; two scroll frames end it and report the idle state.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll();
        pager.computeScroll();
        idle();
    }

    @Test
    public void headerShowsTheEventAndACompletedEventHidesAlarmAndEdit() {
        // The end is five days from today at 7:30, which yields "5 days to go".
        CalendarActivity ongoing = open(millis(2024, 6, 10, 7, 30), today(7, 30) + 5 * DAY);
        assertEquals("Run", text(ongoing, R.id.event_name));
        assertEquals("Jun 10, 2024", text(ongoing, R.id.start_date));
        assertEquals("7:30 AM", text(ongoing, R.id.event_alarm_time));
        assertEquals("5 days to go", text(ongoing, R.id.days_to_go));
        assertEquals("Ongoing event", ongoing.getTitle().toString());
        assertTrue(menu(ongoing).findItem(R.id.action_edit).isVisible());

        // Ongoing 0 marks the event completed.
        CalendarActivity completed = Robolectric.buildActivity(CalendarActivity.class,
                eventIntent(2, "Swim", millis(2024, 6, 10, 7, 30), millis(2024, 6, 20, 7, 30), 0)).setup().get();
        assertEquals("Completed event", completed.getTitle().toString());
        assertEquals("Jun 20, 2024", text(completed, R.id.end_date));
        assertEquals(View.GONE, visibility(completed, R.id.event_alarm_time));
        assertEquals(View.GONE, visibility(completed, R.id.days_to_go));
        assertFalse(menu(completed).findItem(R.id.action_edit).isVisible());
    }

    @Test
    public void periodInsideOneMonthIsOnePageShadedOutsideThePeriod() {
        // 10 to 20 June lies within one month, so one page, no arrows and no go-to-date item are
        // expected.
        CalendarActivity calendar = open(millis(2024, 6, 10, 7, 30), millis(2024, 6, 20, 7, 30));
        assertEquals(View.VISIBLE, pager(calendar).getVisibility());
        assertEquals(1, calendar.pagerAdapter.getCount());
        assertEquals("June 2024", text(calendar, R.id.indicator));
        assertEquals(View.GONE, visibility(calendar, R.id.previous_month));
        assertEquals(View.GONE, visibility(calendar, R.id.next_month));
        assertFalse(menu(calendar).findItem(R.id.action_go_to_date).isVisible());
        GridView weekdays = (GridView) calendar.findViewById(R.id.dow_gridview);
        assertEquals(7, weekdays.getCount());
        assertEquals("SUN", ((TextView) weekdays.getChildAt(0)).getText().toString());
        // 42 cells give six weeks of seven days.
        assertEquals(42, ((ViewGroup) cell(calendar, 0, 0).getParent()).getChildCount());

        // 1 June 2024 is a Saturday, so day 10 is cell 15 and day 20 cell 25.
        assertEquals("10", ((TextView) cell(calendar, 0, 15).findViewById(R.id.day_cell_textview)).getText().toString());
        // Cell 14 is 9 June, the day before the start.
        assertEquals(GRAY, background(cell(calendar, 0, 14)));
        assertFalse(tappable(cell(calendar, 0, 14)));
        assertEquals(Color.WHITE, background(cell(calendar, 0, 15)));
        assertTrue(tappable(cell(calendar, 0, 15)));
        assertEquals(Color.WHITE, background(cell(calendar, 0, 25)));
        // Cell 26 is 21 June, the day after the end.
        assertEquals(GRAY, background(cell(calendar, 0, 26)));
    }

    @Test
    public void periodOverTwoMonthsIsTwoPagesShadedAtEachEnd() {
        // Today is after July 2024, and the pager opens on the period's last month, page 1 of two.
        CalendarActivity calendar = open(millis(2024, 6, 10, 7, 30), millis(2024, 7, 20, 7, 30));
        assertEquals(2, calendar.pagerAdapter.getCount());
        assertEquals(1, pager(calendar).getCurrentItem());
        assertEquals("July 2024", text(calendar, R.id.indicator));
        assertTrue(menu(calendar).findItem(R.id.action_go_to_date).isVisible());
        // 1 July 2024 is a Monday, so day 20 is cell 20.
        assertEquals(Color.WHITE, background(cell(calendar, 1, 20)));
        // Cell 21 is 21 July, past the end.
        assertEquals(GRAY, background(cell(calendar, 1, 21)));
        // On June's page, cell 14 is 9 June, before the start.
        assertEquals(GRAY, background(cell(calendar, 0, 14)));
        assertEquals(Color.WHITE, background(cell(calendar, 0, 15)));
    }

    @Test
    public void indefiniteEventOpensOnTodayAndIsShadedOnlyBeforeItsStart() {
        // An end of 0 makes the event indefinite, and the pager opens on today's month.
        CalendarActivity calendar = open(millis(2024, 6, 10, 7, 30), 0);
        assertEquals("Indefinite", text(calendar, R.id.end_date));
        Calendar today = Calendar.getInstance();
        // Whole days since the 1st of the month, plus the weekday offset of the 1st. If today is
        // the 17th and the 1st is a Wednesday, that gives 16 + 3 = 19. Integer division drops the
        // time of day.
        int index = (int) ((today.getTimeInMillis() - millis(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, 1, 0, 0)) / DAY) + firstDayOffset(today);
        int page = pager(calendar).getCurrentItem();
        View todayCell = cell(calendar, page, index);
        assertEquals(6, ((ViewGroup) todayCell).getChildCount());
        assertTrue(tappable(todayCell));
        // In an indefinite event, days after today cannot be tapped.
        assertFalse(tappable(cell(calendar, page, index + 1)));

        // Indicators are yyyyMMdd. Jumping to the start date's month lands on page 0, because that
        // month is the left bound.
        pager(calendar).setCurrentIndicator(20240610);
        idle();
        assertEquals(0, pager(calendar).getCurrentItem());
        assertEquals(GRAY, background(cell(calendar, 0, 14)));
        assertEquals(Color.WHITE, background(cell(calendar, 0, 15)));
        // Cell 41 on June's page is 6 July. There is no end date, so it is white.
        assertEquals(Color.WHITE, background(cell(calendar, 0, 41)));
    }

    /**
     * Weekday of the month's 1st, 0 for Sunday to 6 for Saturday, matching the Sunday-first grid.
     */
    private static int firstDayOffset(Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first.get(Calendar.DAY_OF_WEEK) - 1;
    }

    @Test
    public void arrowsAndSwipesMoveOneMonthAndStopAtThePeriodsBounds() {
        // April to July is four months, but the pager is expected to hold only three pages: at the
        // last month the current item is 2.
        CalendarActivity calendar = open(millis(2024, 4, 10, 7, 30), millis(2024, 7, 20, 7, 30));
        assertEquals("July 2024", text(calendar, R.id.indicator));
        assertEquals(2, pager(calendar).getCurrentItem());
        assertEquals(View.GONE, visibility(calendar, R.id.next_month));

        calendar.findViewById(R.id.previous_month).performClick();
        assertEquals("June 2024", text(calendar, R.id.indicator));
        assertEquals(View.VISIBLE, visibility(calendar, R.id.next_month));
        assertEquals(View.VISIBLE, visibility(calendar, R.id.previous_month));

        swipe(calendar, -1);
        assertEquals("May 2024", text(calendar, R.id.indicator));
        assertEquals(1, pager(calendar).getCurrentItem());
        // After the swipe to May, the pages are April, May and June, so page 0 now reads April.
        assertEquals(202404, calendar.pagerAdapter.indicatorForPosition(0) / 100);

        calendar.findViewById(R.id.previous_month).performClick();
        assertEquals("April 2024", text(calendar, R.id.indicator));
        assertEquals(View.GONE, visibility(calendar, R.id.previous_month));
        // A swipe at the first month finds no earlier page and stays on April.
        swipe(calendar, -1);
        assertEquals("April 2024", text(calendar, R.id.indicator));
        assertEquals(0, pager(calendar).getCurrentItem());

        swipe(calendar, 1);
        assertEquals("May 2024", text(calendar, R.id.indicator));
        calendar.findViewById(R.id.next_month).performClick();
        calendar.findViewById(R.id.next_month).performClick();
        assertEquals("July 2024", text(calendar, R.id.indicator));
        assertEquals(View.GONE, visibility(calendar, R.id.next_month));
    }

    @Test
    public void crossedDaysFollowOnNeighbourPagesAndAreStoredWhenTheScreenStops() {
        ActivityController<CalendarActivity> controller =
                controller(millis(2024, 5, 10, 7, 30), millis(2024, 7, 20, 7, 30));
        CalendarActivity calendar = controller.get();
        // June 2024 starts on Saturday (30 days), July 2024 on Monday: June 30 leads July's page at
        // cell 0 and July 1 and 2 trail June's page at cells 36 and 37.
        tap(cell(calendar, 2, 1));
        // Tapping 1 July on July's page also crosses its copy on June's page.
        assertTrue(crossed(cell(calendar, 2, 1)));
        assertTrue(crossed(cell(calendar, 1, 36)));
        tap(cell(calendar, 2, 0));
        assertTrue(crossed(cell(calendar, 1, 35)));
        // Entries are keyed by yyyyMM, and each value has bit d set for crossed day d. 1 July
        // gives 1 << 1 = 2, and 30 June gives 1 << 30.
        assertEquals(1 << 1, calendar.getEntries().get(202407).getValue());
        assertEquals(1 << 30, calendar.getEntries().get(202406).getValue());

        calendar.findViewById(R.id.previous_month).performClick();
        idle();
        // With June current, cell 37 on June's page is 2 July. Crossing it must also show on
        // July's page at cell 2.
        tap(cell(calendar, 1, 37));
        assertTrue(crossed(cell(calendar, 2, 2)));
        // A second tap on 30 June clears it on both pages and leaves June's mask at 0.
        tap(cell(calendar, 1, 35));
        assertFalse(crossed(cell(calendar, 1, 35)));
        assertFalse(crossed(cell(calendar, 2, 0)));
        assertEquals(0, calendar.getEntries().get(202406).getValue());

        // Stopping stores July's mask, with days 1 and 2 crossed: 2 + 4 = 6.
        controller.pause().stop();
        Cursor rows = query(EventContentProvider.CROSSED_MONTHS_URI, "event_id=1 and indicator=202407");
        rows.moveToFirst();
        assertEquals(6, rows.getInt(rows.getColumnIndex("value")));

        controller.restart().resume();
        // Uncrossing 2 July leaves July's mask at 2.
        tap(cell(calendar, 2, 2));
        controller.pause().stop();
        // One row per month, June and July. The second stop updated July's row instead of adding a
        // new one.
        assertEquals(2, query(EventContentProvider.CROSSED_MONTHS_URI, "event_id=1").getCount());
        rows = query(EventContentProvider.CROSSED_MONTHS_URI, "indicator=202407");
        rows.moveToFirst();
        assertEquals(2, rows.getInt(rows.getColumnIndex("value")));

        // A fresh activity reads the stored mask back: 1 July crossed, 2 July not.
        CalendarActivity reopened = open(millis(2024, 5, 10, 7, 30), millis(2024, 7, 20, 7, 30));
        assertTrue(crossed(cell(reopened, 2, 1)));
        assertFalse(crossed(cell(reopened, 2, 2)));
    }

    @Test
    public void aReusedCellShowsOnlyItsNewDaysCrossAndTap() {
        CalendarActivity calendar = open(millis(2024, 6, 10, 7, 30), millis(2024, 6, 20, 7, 30));
        View day10 = cell(calendar, 0, 15);
        tap(day10);
        GridView grid = (GridView) day10.getParent();
        // The grid hands day 10's cell back to the adapter for day 30, outside the period.
        View day30 = grid.getAdapter().getView(35, day10, grid);
        // The reused cell must not keep day 10's cross or its click listener, since 30 June is
        // outside the period.
        assertFalse(crossed(day30));
        assertFalse(tappable(day30));
    }

    @Test
    public void goToDatePicksAMonthWithinThePeriod() {
        CalendarActivity calendar = open(millis(2024, 5, 10, 7, 30), millis(2024, 7, 20, 7, 30));
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.action_go_to_date));
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) calendar.getSupportFragmentManager()
                .findFragmentByTag("com.fentalia.crosio.CalendarActivity.GOTO_DATE_PICKER")).getDialog();
        DatePicker picker = dialog.getDatePicker();
        // DatePicker months are zero-based, so 6 is July, the month being shown.
        assertEquals(6, picker.getMonth());
        // The picker's limits are the period's exact start and end, 7:30 included.
        assertEquals(millis(2024, 5, 10, 7, 30), picker.getMinDate());
        assertEquals(millis(2024, 7, 20, 7, 30), picker.getMaxDate());

        // Month 4 is May, the first month of the period, so the pager lands on page 0 with no
        // previous arrow.
        dialog.updateDate(2024, 4, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("May 2024", text(calendar, R.id.indicator));
        assertEquals(0, pager(calendar).getCurrentItem());
        assertEquals(View.GONE, visibility(calendar, R.id.previous_month));

        // Reporting a day in the month already shown leaves the pager on page 0.
        calendar.onPositionChanged(20240520);
        assertEquals(0, pager(calendar).getCurrentItem());
    }

    @Test
    public void pagerAdapterBoundsGiveItsPageCountAndFirstPage() {
        // Arguments are the initial day, then the start and end of the period, all as yyyyMMdd. A
        // period inside one month makes one page that maps back to the initial day.
        MonthPagerAdapter one = new MonthPagerAdapter(context, 20240615, 20240610, 20240620);
        assertEquals(1, one.getCount());
        assertEquals(20240615, one.indicatorForPosition(one.getInitialPosition()));
        MonthPagerAdapter twoLeft = new MonthPagerAdapter(context, 20240612, 20240610, 20240720);
        assertEquals(2, twoLeft.getCount());
        assertEquals(0, twoLeft.getInitialPosition());
        // The next page keeps the day of month: 12 June becomes 12 July.
        assertEquals(20240712, twoLeft.indicatorForPosition(1));
        MonthPagerAdapter twoRight = new MonthPagerAdapter(context, 20240705, 20240610, 20240720);
        assertEquals(1, twoRight.getInitialPosition());
        // April to July yields three pages, the most any case here shows. June sits in the middle,
        // at position 1.
        MonthPagerAdapter longer = new MonthPagerAdapter(context, 20240615, 20240410, 20240720);
        assertEquals(3, longer.getCount());
        assertEquals(1, longer.getInitialPosition());
        assertEquals(2, new MonthPagerAdapter(context, 20240705, 20240410, 20240720).getInitialPosition());
        // With only a left bound, three pages are expected, the initial day sits at position 0,
        // and there is no right bound.
        MonthPagerAdapter left = new MonthPagerAdapter(context, 20240612, Side.LEFT, 20240610);
        assertEquals(3, left.getCount());
        assertEquals(0, left.getInitialPosition());
        assertFalse(left.hasRightBound());
        // Month steps cross year ends: from 1 January back to 1 December, and from 31 December on
        // to 31 January.
        assertEquals(20231201, longer.previousMonth(20240101));
        assertEquals(20250131, longer.nextMonth(20241231));
    }

    @Test(expected = IllegalArgumentException.class)
    public void pagerAdapterRefusesAStartBeforeItsLeftBound() {
        // An initial day before the left bound must be refused.
        new MonthPagerAdapter(context, 20240301, Side.LEFT, 20240410);
    }
}
