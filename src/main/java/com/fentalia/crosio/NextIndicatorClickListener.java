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
        final InfiniteViewPager inf = (InfiniteViewPager) activity.findViewById(R.id.infiniteviewpager);
        // Same mapping as the previous indicator, using the next indicator for the page.
        final int cur = inf.getCurrentItem();
        final int page = activity.pagerAdapter.indicatorForPosition(cur);
        inf.setCurrentIndicator(activity.pagerAdapter.nextMonth(page));
    }
}
