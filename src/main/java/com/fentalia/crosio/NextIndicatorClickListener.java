/*
 * Moves the calendar pager one month forward on each click: the activity's pagerAdapter converts
 * the current pager item to a month indicator, nextMonth gives the following month, and the pager
 * is set to it.
 */
package com.fentalia.crosio;

import android.view.View;

import com.fentalia.crosio.view.InfiniteViewPager;

/**
 * 次へのインジケータクリック時のリスナーを実装する
 *
 */
class NextIndicatorClickListener implements View.OnClickListener {

    final CalendarActivity activity;

    NextIndicatorClickListener(CalendarActivity cal) {
        activity = cal;
    }

    @Override
    public void onClick(View view) {
        final InfiniteViewPager pager = (InfiniteViewPager) activity.findViewById(R.id.infiniteviewpager);
        // Same mapping as the previous indicator; the pager moves one month on.
        final int position = pager.getCurrentItem();
        final int indicator = activity.pagerAdapter.indicatorForPosition(position);
        pager.setCurrentIndicator(activity.pagerAdapter.nextMonth(indicator));
    }
}
