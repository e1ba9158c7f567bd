package com.fentalia.crosio.view;

import android.support.v4.view.ViewPager;

/**
 * Keeps page contents and the adapter's current indicator in step with swipes, and passes events
 * on to the pager's InfinitePageListener.
 */
class PagerScrollListener implements ViewPager.OnPageChangeListener {

    final InfiniteViewPager pager;

    PagerScrollListener(InfiniteViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        // Read later by onPageScrollStateChanged once scrolling stops.
        pager.currentPage = position;
        if (pager.infiniteListener != null && pager.getAdapter() != null) {
            int indicator = ((InfinitePagerAdapter) pager.getAdapter()).indicatorForPosition(pager
                    .getCurrentItem());
            (pager.infiniteListener).onPageSelected(indicator);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pager.infiniteListener != null && pager.getAdapter() != null) {
            int indicator = ((InfinitePagerAdapter) pager.getAdapter()).indicatorForPosition(pager
                    .getCurrentItem());
            (pager.infiniteListener).onPageScrolled(indicator,
                    positionOffset,
                    positionOffsetPixels);
        }
    }

    /**
     * Once scrolling has stopped on a side page, the page contents are shifted so that the
     * reached page becomes the middle one, and the pager is re-centered.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (pager.infiniteListener != null) {
            (pager.infiniteListener).onScrollStateChanged(state);
        }

        InfinitePagerAdapter adapter = (InfinitePagerAdapter) pager.getAdapter();
        if (adapter == null || state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }
        switch (pager.currentPage) {
            case 0: {
                // Scrolled to the left page: its indicator becomes the current one.
                int previousIndicator = adapter.getPreviousIndicator();
                // Returning here also skips re-centering, so the pager stays on page 0 and the
                // bound's month stays at the edge.
                if (adapter.hasLeftBound()) {
                    int lowerBound = adapter.getLeftIndicator();
                    if ((previousIndicator / 100) <= (lowerBound / 100)) {
                        // The left bound is reached, so the pages stay as they are.
                        return;
                    }
                }
                int leftIndex = 0;
                int centerIndex = 1;
                int rightIndex = 2;
                // Order matters: the middle content moves right before the left content overwrites
                // the middle. Only the left page is rebuilt, after the indicator has stepped back.
                adapter.transferPages(centerIndex, rightIndex);
                adapter.transferPages(leftIndex, centerIndex);
                adapter.setCurrentIndicator(previousIndicator);
                adapter.refreshPage(leftIndex);
                break;
            }
            case 2: {
                // Scrolled to the right page: do the equivalent on the other side.
                int nextIndicator = adapter.getNextIndicator();
                if (adapter.hasRightBound()) {
                    int upperBound = adapter.getRightIndicator();
                    if ((nextIndicator / 100) >= (upperBound / 100)) {
                        return;
                    }
                }
                int leftIndex = 0;
                int centerIndex = 1;
                int rightIndex = 2;
                // Mirror order: the middle content moves left before the right content overwrites
                // it.
                adapter.transferPages(centerIndex, leftIndex);
                adapter.transferPages(rightIndex, centerIndex);
                adapter.setCurrentIndicator(nextIndicator);
                adapter.refreshPage(rightIndex);
                break;
            }
            default:
                break;
        }
        // Re-center the pager on the middle page without animation
        pager.setCurrentItem(1, false);
    }

}
