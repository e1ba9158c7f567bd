package com.fentalia.crosio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fentalia.crosio.R;
import com.fentalia.crosio.layout.Side;
import com.fentalia.crosio.util.DateUtils;

/**
 * InfinitePagerAdapter implementation that pages through months. Indicators are dates
 * written as yyyyMMdd integers.
 */
public final class MonthPagerAdapter extends InfinitePagerAdapter {

    /**
     * Used to inflate each page and handed to every CalendarAdapter.
     */
    private Context context;

    /**
     * Create a MonthPagerAdapter that is bounded by months.
     * 
     * @param context the context
     * @param initialIndicator the current date, in the format of yyyyMMdd
     * @param leftIndicator the left bound, in the format of yyyyMMdd
     * @param rightIndicator the right bound, in the format of yyyyMMdd
     */
    public MonthPagerAdapter(Context context, int initialIndicator, int leftIndicator,
            int rightIndicator) {
        // The superclass constructor may already call getNextIndicator or getPreviousIndicator
        // before context is assigned. That works because those two use only the current indicator.
        super(initialIndicator, leftIndicator, rightIndicator);
        this.context = context;
    }

    /**
     * Create a MonthPagerAdapter that is bounded on one of the two sides (excluding NONE).
     * 
     * @param context the context
     * @param initialIndicator the current date, in the format of yyyyMMdd
     * @param bound the bound to apply
     * @param boundIndicator the indicator to use as the bound
     */
    public MonthPagerAdapter(Context context, int initialIndicator, Side bound,
            int boundIndicator) {
        // A bound other than LEFT or RIGHT makes the superclass throw IllegalArgumentException.
        super(initialIndicator, bound, boundIndicator);
        this.context = context;
    }

    @Override
    public ViewGroup createPageView(int indicator) {
        // Build the month page for the given indicator
        LinearLayout monthCalendarLayout;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; InfinitePagerAdapter wraps the result in a ChildViewManager.
        monthCalendarLayout = (LinearLayout) inflater.inflate(R.layout.month_page, null);
        GridView gridview = (GridView) monthCalendarLayout.findViewById(R.id.gridview);
        gridview.setAdapter(new CalendarAdapter(context, this, indicator));
        gridview.setOnTouchListener(new MonthTouchListener(this));
        // Tagged with its indicator so the page's month can be read back from the view.
        monthCalendarLayout.setTag(Integer.valueOf(indicator));
        return monthCalendarLayout;
    }

    @Override
    public int getNextIndicator() {
        return nextMonth(getCurrentIndicator());
    }

    @Override
    public int getPreviousIndicator() {
        return previousMonth(getCurrentIndicator());
    }

    /**
     * Only year and month change, and the day is carried over as it is. Month 12 rolls to month 1
     * of the next year, e.g. year 1 month 12 gives year 2 month 1.
     */
    public int nextMonth(int indicator) {
        int year = DateUtils.getYear(indicator);
        int month = DateUtils.getMonth(indicator);
        int day = DateUtils.getDay(indicator);
        if (month + 1 == 13) {
            year = year + 1;
            month = 1;
        } else {
            month = month + 1;
        }
        return DateUtils.toDateInt(year, month, day);
    }

    /**
     * Mirror of nextMonth: month 1 goes back to month 12 of the previous year, with the day kept.
     */
    public int previousMonth(int indicator) {
        int year = DateUtils.getYear(indicator);
        int month = DateUtils.getMonth(indicator);
        int day = DateUtils.getDay(indicator);
        if (month - 1 == 0) {
            year = year - 1;
            month = 12;
        } else {
            month = month - 1;
        }
        return DateUtils.toDateInt(year, month, day);
    }
}
