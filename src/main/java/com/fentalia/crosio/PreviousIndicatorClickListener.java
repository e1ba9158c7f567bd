package com.fentalia.crosio;

import android.view.View;

import com.fentalia.crosio.view.InfiniteViewPager;

/**
 * 前へのインジケータクリック時のリスナーを実装する
 *
 */
class PreviousIndicatorClickListener implements View.OnClickListener {

    final CalendarActivity activity;

    PreviousIndicatorClickListener(CalendarActivity cal) {
        activity = cal;
    }

    @Override
    public void onClick(View view) {
        final InfiniteViewPager pager = (InfiniteViewPager) activity.findViewById(R.id.infiniteviewpager);
        // The pager item is first mapped to the month it shows, and the pager moves one month back
        // from there.
        final int position = pager.getCurrentItem();
        final int indicator = activity.pagerAdapter.indicatorForPosition(position);
        pager.setCurrentIndicator(activity.pagerAdapter.previousMonth(indicator));
    }
}
