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
        final InfiniteViewPager inf = (InfiniteViewPager) activity.findViewById(R.id.infiniteviewpager);
        // The pager item is first mapped to a page, and the indicator is chosen from that page.
        final int cur = inf.getCurrentItem();
        final int page = activity.pagerAdapter.indicatorForPosition(cur);
        inf.setCurrentIndicator(activity.pagerAdapter.previousMonth(page));
    }
}
