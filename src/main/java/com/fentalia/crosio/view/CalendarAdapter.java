/*
 * Fills a six-row, seven-column, Sunday-first month grid for one calendar page. The constructor
 * works out this page's offsets, day numbers, today's cell and the selected cell once. getView
 * reads those fields to shade, colour, frame and cross each cell. Cells before the first and after
 * the last day of the month show the adjacent months' days and act on those months. A click
 * toggles the crossed mark on screen through CellHolder, tells CalendarActivity which neighbouring
 * page shows the same day, and flips that day's bit in the activity's shared map of
 * CrossedMonthEntry values keyed by year * 100 + month.
 */
package com.fentalia.crosio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentalia.crosio.CalendarActivity;
import com.fentalia.crosio.CrossedMonthEntry;
import com.fentalia.crosio.R;
import com.fentalia.crosio.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarAdapter extends BaseAdapter implements View.OnClickListener{
    private static final String TAG = CalendarAdapter.class.toString();

    // Month to display
    private int month;

    // Pager adapter holding the selection bounds
    private InfinitePagerAdapter selection;

    // List of numbers of days for calendar cells
    private int[] dayNumbers;

    // Context of adapter
    private Context context;

    /**
     * Grid position of the day that splits shaded from unshaded cells; e.g. day 10 in a month
     * whose first falls on Wednesday (offset 3) gives 10 - 1 + 3 = 12.
     */
    private int selectedIndex;
    /**
     * Grid position of today's date, or -1 when today is not one of this month's own days; leading
     * and trailing cells are never checked.
     */
    private int todayIndex;
    /**
     * Number of leading cells taken by the previous month: 0 for a month starting on Sunday, up to
     * 6 for one starting on Saturday.
     */
    private int firstDayOffset;
    /**
     * Grid position of the month's last day; e.g. 30 days with offset 3 gives 32, so cells 33 to
     * 41 belong to the next month.
     */
    private int lastDayIndex;
    /**
     * Pixel height each cell asks for, so that six rows fill the space left for the grid.
     */
    private int cellHeight;

    /**
     * The context must be a CalendarActivity, because it is cast to read layout heights and,
     * later, the shared entries map.
     */
    public CalendarAdapter(Context context,
                           InfinitePagerAdapter selection, int month) {
        this.context = context;
        this.selection = selection;
        this.month = month;

        // Six rows share what is left of the layout's height after the indicator and the ad,
        // minus a 12 px margin; e.g. (912 - 100 - 80 - 12) / 6 = 120.
        cellHeight = ((CalendarActivity)this.context).getMainLayoutHeight()
                - ((CalendarActivity)this.context).getIndicatorHeight()
                - ((CalendarActivity)this.context).getAdHeight();
        cellHeight -= 12;
        cellHeight /= 6;

        // The day of month is set to 1 so that DAY_OF_WEEK gives the weekday of the first.
        // Calendar months are zero-based, hence the - 1 on the decoded month.
        GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
        int year = DateUtils.getYear(month);
        int m = DateUtils.getMonth(month) - 1;
        int day = DateUtils.getDay(month);
        cal.set(year, m, 1);

        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 makes Sunday column 0.
        firstDayOffset = cal.get(Calendar.DAY_OF_WEEK) - 1;
        lastDayIndex = cal.getActualMaximum(Calendar.DATE) - 1;
        lastDayIndex += firstDayOffset;
        // When the selection spans several pages, the selected day comes from whichever bound
        // falls in this page's month (values compared with their last two decimal digits dropped),
        // checking the left bound first; otherwise the day decoded from month is used.
        if (this.selection.getCount() > 1) {
            if (this.selection.hasLeftBound() &&
                    this.selection.getLeftIndicator()/100 == this.month/100)
                day = DateUtils.getDay(this.selection.getLeftIndicator());
            else if (this.selection.hasRightBound() &&
                    this.selection.getRightIndicator()/100 == this.month/100)
                day = DateUtils.getDay(this.selection.getRightIndicator());
        }
        selectedIndex = day - 1 + (cal.get(Calendar.DAY_OF_WEEK) - 1);

        // Stepping back one month gives the previous month's length. The loop pre-increments from
        // length minus offset, so a 31-day previous month with offset 3 gives leading cells 29,
        // 30, 31.
        cal.add(Calendar.MONTH, -1);
        int previousMonthCalendarDayCount
                = cal.getActualMaximum(Calendar.DATE) - firstDayOffset;

        // Today's date is used here only to find todayIndex among this month's own cells.
        GregorianCalendar tdcal = (GregorianCalendar) Calendar.getInstance();
        tdcal.setTime(DateUtils.getToday());

        // Day numbers are filled for all 42 positions, so getView and onClick can index dayNumbers
        // with any grid position.
        int count = getCount();
        dayNumbers = new int[count];
        todayIndex = -1;
        for (int i = 0; i < count; i++) {
            if (i < firstDayOffset) {
                ++previousMonthCalendarDayCount;
                dayNumbers[i] = previousMonthCalendarDayCount;
            }
            else if (i >= firstDayOffset && i <= lastDayIndex) {
                dayNumbers[i] = i - firstDayOffset + 1;
                if (year == tdcal.get(Calendar.YEAR)
                        && m == tdcal.get(Calendar.MONTH)
                        && tdcal.get(Calendar.DAY_OF_MONTH) == dayNumbers[i])
                    todayIndex = i;
            }
            else {
                // Trailing cells restart at 1 for the next month: position lastDayIndex + 1 gets
                // 1.
                dayNumbers[i] = i - lastDayIndex;
            }
        }
    }

    /**
     * Tells whether a day of the given 1-based month also shows as a trailing cell on the previous
     * month's page, which has 41 - lastDayIndex trailing cells. E.g. a 30-day previous month
     * starting on Wednesday has lastDayIndex 32, so days 1 to 9 qualify.
     */
    private boolean isPrevMonthCellValid(int year, int month, int day) {
        GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
        // January wraps back to December of the year before.
        if (month - 1 == 0) {
            year--;
            month = 12;
        } else
            month--;
        cal.set(year, month - 1, 1);
        int firstDayOffset = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int lastDayIndex = cal.getActualMaximum(Calendar.DATE)
                - 1 + firstDayOffset;
        return day <= 7 * 6 - 1 - lastDayIndex;
    }

    /**
     * Tells whether a day shows as a leading cell on the next month's page, which shows the last
     * DAY_OF_WEEK - 1 days of this month. E.g. 31 days and a next month starting Wednesday (4)
     * needs day >= 29; a Sunday start (1) needs day >= 32, so no day qualifies.
     */
    private boolean isNextMonthCellValid(int year, int month, int day) {
        GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
        cal.set(year, month - 1, 1);
        int lastDay = cal.getActualMaximum(Calendar.DATE);
        // December wraps to January of the next year.
        if (month + 1 == 13) {
            year++;
            month = 1;
        } else
            month++;
        cal.set(year, month - 1, 1);
        return !(day < lastDay - (cal.get(Calendar.DAY_OF_WEEK) - 2));
    }

    @Override
    public int getCount() {
        // Six weeks is enough for any month, since at most 6 leading cells plus 31 days fit in 42.
        return 7 * 6;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CellHolder holder = null;

        // A new cell is inflated from day_cell; its three views are looked up once and kept in a
        // CellHolder tagged on the root.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            ViewGroup cellHolder = (ViewGroup)
                    layoutInflater.inflate(R.layout.day_cell, null);
            holder = new CellHolder((FrameLayout)
                    cellHolder.findViewById(R.id.day_cell_layout),
                    (TextView)
                            cellHolder.findViewById(R.id.day_cell_textview),
                    cellHolder.findViewById(R.id.crossed_view));
            cellHolder.setTag(holder);
            view = cellHolder;
        }
        else {
            holder = (CellHolder) view.getTag();
        }

        holder.dayText.setText(Integer.toString(dayNumbers[position]));
        // The position tag lets onClick find the cell's day number and month.
        holder.dayText.setTag(position);
        holder.cellLayout.setMinimumHeight(cellHeight);

        // White marks a cell inside the selection; later steps compare background with white and
        // grayBG to pick the text colour and whether the cell is clickable.
        int background = Color.WHITE;
        int grayBG = context.getResources()
                .getColor(R.color.gray_days_outside_month_bg);
        // With a single page (the whole period in one month), cells outside the left..right day
        // span, placed on this page's grid, are shaded.
        if (selection.getCount() == 1) {
            GregorianCalendar cal = (GregorianCalendar)
                    Calendar.getInstance();
            int year = DateUtils.getYear(month);
            int m = DateUtils.getMonth(month) - 1;
            int leftDay = DateUtils.getDay(selection.getLeftIndicator());
            int rightDay = DateUtils.getDay(selection.getRightIndicator());
            cal.set(year, m, 1);
            // Both days are placed using this month's offset; e.g. days 5 to 20 in a month
            // starting Wednesday shade positions below 7 and above 22.
            int left = leftDay - 1 + (cal.get(Calendar.DAY_OF_WEEK) - 1);
            int right = rightDay - 1 + (cal.get(Calendar.DAY_OF_WEEK) - 1);
            if (position < left || position > right)
                background = grayBG;
        }
        else {
            // Across several pages, the page holding the left bound shades cells before the
            // selected day, and the page holding the right bound shades cells after it; pages
            // holding neither bound stay white.
            if (selection.hasLeftBound()
                    && selection.getLeftIndicator()/100 == month/100
                    && position < selectedIndex)
                background = grayBG;
            else if (selection.hasRightBound()
                    && selection.getRightIndicator()/100 == month/100
                    && position > selectedIndex)
                background = grayBG;
        }
        holder.cellLayout.setBackgroundColor(background);

        // Cells of adjacent months get the outside-month text colour; own days get bold text, grey
        // when shaded.
        if (!(position >= firstDayOffset && position <= lastDayIndex)) {
            holder.dayText.setTextColor(context.getResources()
                    .getColor(R.color.gray_days_outside_month));
        }
        else {
            if (background == grayBG)
                holder.dayText.setTextColor(Color.GRAY);
            else
                holder.dayText.setTextColor(Color.BLACK);
            holder.dayText.setTypeface(null, Typeface.BOLD);
        }

        // Only today's cell gets the red frame.
        if (position == todayIndex)
            holder.drawBorders(context);

        boolean clickable = false;
        // Only unshaded cells can get a click listener; a reused cell drops its old one first.
        // Leading cells must be on or after the left indicator. Trailing cells must be on or before
        // the right indicator, or on or before today without one. Own days must be on or before
        // today.
        holder.dayText.setOnClickListener(null);
        holder.dayText.setClickable(false);
        if (background == Color.WHITE) {
            GregorianCalendar cal = (GregorianCalendar)
                    Calendar.getInstance();
            int year = DateUtils.getYear(month);
            int m = DateUtils.getMonth(month);
            // Leading and trailing cells step the decoded 1-based month back or forward, wrapping
            // the year, to reach the month whose day they show.
            if (position < firstDayOffset) {
                if (m - 1 == 0) {
                    year--;
                    m = 12;
                } else
                    m--;
            }
            else if (position > lastDayIndex) {
                if (m + 1 == 13) {
                    year++;
                    m = 1;
                } else
                    m++;
            }
            // The cell's real date at midnight, so it can be compared with the indicator dates and
            // with today's date from DateUtils.
            cal.set(year, m - 1, dayNumbers[position], 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date today = DateUtils.getToday();
            if (!(position >= firstDayOffset
                    && position <= lastDayIndex)) {
                if (position < firstDayOffset) {
                    GregorianCalendar lcal = (GregorianCalendar)
                            Calendar.getInstance();
                    int lyear = DateUtils.getYear(
                            selection.getLeftIndicator());
                    int lm = DateUtils.getMonth(
                            selection.getLeftIndicator()) - 1;
                    int lday = DateUtils.getDay(
                            selection.getLeftIndicator());
                    lcal.set(lyear, lm, lday, 0, 0, 0);
                    lcal.set(Calendar.MILLISECOND, 0);
                    // The comparison is inclusive, so the left indicator's own day stays
                    // clickable.
                    if (cal.getTime().compareTo(lcal.getTime()) >= 0) {
                        holder.dayText.setOnClickListener(this);
                        clickable = true;
                    }
                }
                else if (position > lastDayIndex) {
                    // Without a right bound, trailing cells fall back to the same not-after-today
                    // rule as own days.
                    if (selection.hasRightBound()) {
                        GregorianCalendar rcal = (GregorianCalendar)
                                Calendar.getInstance();
                        int ryear = DateUtils.getYear(
                                selection.getRightIndicator());
                        int rm = DateUtils.getMonth(
                                selection.getRightIndicator()) - 1;
                        int rday = DateUtils.getDay(
                                selection.getRightIndicator());
                        rcal.set(ryear, rm, rday, 0, 0, 0);
                        rcal.set(Calendar.MILLISECOND, 0);
                        if (cal.getTime().compareTo(rcal.getTime()) <= 0) {
                            holder.dayText.setOnClickListener(this);
                            clickable = true;
                        }
                    }
                    else {
                        if (cal.getTime().compareTo(today) <= 0) {
                            holder.dayText.setOnClickListener(this);
                            clickable = true;
                        }
                    }
                }
            } else {
                if (cal.getTime().compareTo(today) <= 0) {
                    holder.dayText.setOnClickListener(this);
                    clickable = true;
                }
            }
        }

        // Cells that cannot be clicked get the cell background on their text
        if (!clickable) {
            holder.dayText.setBackgroundColor(background);
        }

        // Same month stepping as above, here to build the map key for the crossed mark.
        int year = DateUtils.getYear(month);
        int m = DateUtils.getMonth(month);

        if (position < firstDayOffset) {
            if (m - 1 == 0) {
                year--;
                m = 12;
            } else
                m--;
        } else if (position > lastDayIndex) {
            if (m + 1 == 13) {
                year++;
                m = 1;
            } else
                m++;
        }
        // Leading and trailing cells read the adjacent month's entry, so a crossed day shows on
        // both pages. A reused cell is uncrossed unless its new day's bit is set.
        int key = year * 100 + m;
        CrossedMonthEntry entry = ((CalendarActivity)context)
                .getEntries().get(key);
        holder.crossedView.setVisibility(View.GONE);
        if (entry != null) {
            // Day numbers 1 to 31 map to bits 1 to 31, so day 5 tests 0x20 and bit 0 is never
            // used.
            int bitVal = 1 << dayNumbers[position];
            if ((entry.getValue() & bitVal) != 0) {
                holder.crossedView.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The listener is attached only to day text views; the tag on a text view's parent gives
        // the holder, and the text view's own tag gives the grid position.
        CellHolder holder = (CellHolder) ((ViewGroup) v.getParent()).getTag();
        // The mark is flipped on screen first; the bit below is then flipped to match.
        holder.toggleCrossed();

        int index = (Integer) v.getTag();
        int year = DateUtils.getYear(month);
        int m = DateUtils.getMonth(month);

        // Leading and trailing cells report the adjacent month and day to the activity, and year
        // and m are changed to that month so the bit lands in its entry.
        if (index < firstDayOffset) {
            if (m - 1 == 0) {
                year--;
                m = 12;
            } else
                m--;
            ((CalendarActivity)context).markPreviousMonth(
                    year, m, dayNumbers[index]);
        } else if (index > lastDayIndex) {
            if (m + 1 == 13) {
                year++;
                m = 1;
            } else
                m++;
            ((CalendarActivity)context).markNextMonthHead(
                    year, m, dayNumbers[index]);
        } else {
            // An own day may also show on a neighbouring page. Days up to 15 are checked against
            // the previous page's trailing cells, and later days against the next page's leading
            // cells, so at most one neighbour is told. The previous-page call gets that page's
            // year and month; the next-page call gets this page's.
            if (dayNumbers[index] <= 15
                    && isPrevMonthCellValid(year, m, dayNumbers[index])) {
                int prevYear = year;
                int prevMonth;
                if (m - 1 == 0) {
                    prevYear--;
                    prevMonth = 12;
                } else
                    prevMonth = m - 1;
                ((CalendarActivity)context).markPreviousMonthTail(
                        prevYear, prevMonth, dayNumbers[index]);
            } else if (dayNumbers[index] > 15
                    && isNextMonthCellValid(year, m, dayNumbers[index])) {
                ((CalendarActivity)context).markNextMonthTail(
                        year, m, dayNumbers[index]);
            }
        }

        int key = year * 100 + m;
        SparseArray<CrossedMonthEntry> map =
                ((CalendarActivity)context).getEntries();
        CrossedMonthEntry entry = map.get(key);
        // A month with no entry yet gets one with value 0, stored in the activity's map, so the
        // toggle below always has an entry to change.
        if (entry == null) {
            entry = new CrossedMonthEntry("", 0);
            map.append(key, entry);
        }
        // Each day of the month is one bit of the entry's value
        int newVal = 1 << dayNumbers[index];
        int curVal = entry.getValue();
        // Sets the bit if it is clear, otherwise clears it; e.g. value 0x24 and day 2 (0x4)
        // becomes 0x20.
        if ((newVal & curVal) == 0) {
            newVal |= curVal;
            entry.setValue(newVal);
        }
        else {
            newVal = curVal &~ newVal;
            entry.setValue(newVal);
        }

        Log.d(TAG, String.format("%d/%d/%d clicked, value(%X)", year, m,
                dayNumbers[index], entry.getValue()));
    }
}
