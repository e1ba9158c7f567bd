package com.fentalia.crosio.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * InfiniteViewPager extends ViewPager to give the illusion of an infinite number of pages in
 * either one or both directions.
 * 
 * At any given time, only three pages are loaded: the middle one represents the current
 * indicator and the sides represent the previous and next indicators. When a side page is
 * reached, the page contents are shifted and the pager is re-centered on the middle page.
 */
public class InfiniteViewPager extends ViewPager {

    /**
     * Position of the page the pager last settled on. PagerScrollListener writes it on each
     * selection and reads it once scrolling goes idle to decide which way to shift contents. It
     * starts at 1, the middle page.
     */
    int currentPage = 1;

    /**
     * Receives indicators, not positions. It may be null, and every use checks for that first.
     */
    InfinitePageListener infiniteListener;

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState, so both must use the
     * same three.
     */
    private static final String SUPER_STATE = "com.fentalia.view.InfiniteViewPager.SUPER_STATE";
    private static final String PAGER_STATE = "com.fentalia.view.InfiniteViewPager.PAGER_STATE";
    private static final String ADAPTER_STATE = "com.fentalia.view.InfiniteViewPager.ADAPTER_STATE";

    public InfiniteViewPager(Context context) {
        super(context, null);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Goes straight to the superclass because the overridden setCurrentItem only accepts 1 and
     * moves nothing, while a bounded adapter may start at 0 or 2. The scroll listener is installed
     * here so one exists whenever an adapter is set.
     */
    private void setInitialPosition(int page) {
        super.setCurrentItem(page);
        currentPage = page;
        setOnPageChangeListener(new PagerScrollListener(this));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        InfinitePagerAdapter adapter = (InfinitePagerAdapter) getAdapter();
        if (adapter == null) {
            super.onRestoreInstanceState(state);
        } else if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Bundle.getInt returns 0 for a missing key, so a bundle without PAGER_STATE is
            // handled as if saved on the left page.
            int pagerState = bundle.getInt(PAGER_STATE);
            int indicator = bundle.getInt(ADAPTER_STATE);
            // The saved indicator is the one shown at the saved position, which may be a side
            // page. The branches below turn it back into the middle page's indicator.
            adapter.setCurrentIndicator(indicator);
            if (pagerState == 0) {
                // The saved indicator belonged to the left page, so the current one is the next
                adapter.setCurrentIndicator(adapter.getNextIndicator());
            } else if (pagerState == 2) {
                // Conversely, the saved indicator belonged to the right page
                adapter.setCurrentIndicator(adapter.getPreviousIndicator());
            }
            super.onRestoreInstanceState(bundle.getParcelable(SUPER_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        InfinitePagerAdapter adapter = (InfinitePagerAdapter) getAdapter();
        if (adapter == null) {
            return (super.onSaveInstanceState());
        } else {
            // Save the current position and the indicator shown at that position.
            int position = getCurrentItem();
            // Saved instead of the current indicator so restore can rebuild the middle page from
            // whichever page was showing.
            int indicator = adapter.indicatorForPosition(position);
            Bundle bundle = new Bundle();
            bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
            bundle.putInt(ADAPTER_STATE, indicator);
            bundle.putInt(PAGER_STATE, position);
            return (bundle);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The three-position mapping and content shifting only exist in InfinitePagerAdapter, so
        // any other adapter is rejected before it is attached.
        if (!(adapter instanceof InfinitePagerAdapter)) {
            throw new IllegalArgumentException(
                    "Adapter must be an instance of InfinitePagerAdapter");
        }
        super.setAdapter(adapter);
        setInitialPosition(((InfinitePagerAdapter) adapter).getInitialPosition());
    }

    /**
     * Jumps to the given indicator. Nothing happens if the indicator lies in the month already
     * shown on the middle page. An indicator at or beyond a bound is shown on the bound's page.
     * 
     * @param indicator the indicator to show, as yyyyMMdd
     */
    public final void setCurrentIndicator(int indicator) {
        if (getAdapter() == null) {
            return;
        }
        InfinitePagerAdapter adapter = (InfinitePagerAdapter) getAdapter();
        // Dividing by 100 drops the day, so indicators in the same year and month compare equal:
        // 20215 and 20201 both give 202. The early return applies only on the middle page; on a
        // side page the pages are rebuilt even for the same month.
        if (((indicator / 100) == (adapter.getCurrentIndicator() / 100)
                && getCurrentItem() == 1)) {
            // The month is already shown on the middle page.
            return;
        }
        // Clear all the pages and set the new current indicator.
        adapter.detachPages();
        int newCurrentItem = 1;
        int newCurrentIndicator = indicator;

        // Set before the bound checks because getNextIndicator and getPreviousIndicator derive
        // their result from the current indicator.
        adapter.setCurrentIndicator(newCurrentIndicator);

        // Determine which page shows the new indicator without violating a bound.
        if (adapter.hasLeftBound()) {
            int boundIndicator = adapter.getLeftIndicator();
            if ((indicator / 100) <= (boundIndicator / 100)) {
                // The bound goes on the left page, so the middle page holds the month after it.
                adapter.setCurrentIndicator(boundIndicator);
                adapter.setCurrentIndicator(adapter.getNextIndicator());
                newCurrentItem = 0;
                // Listeners are told the bound's indicator, not the requested one and not the
                // middle page's.
                newCurrentIndicator = boundIndicator;
            }
        }
        // Check now if the right side needs to change
        if (adapter.hasRightBound()) {
            int boundIndicator = adapter.getRightIndicator();
            if ((indicator / 100) >= (boundIndicator / 100)) {
                // getCount() is the adapter's page count, 3 unless both bounds lie within one or two
                // months.
                if (adapter.getCount() == 2) {
                    // With two pages the bound stays the current indicator.
                    adapter.setCurrentIndicator(boundIndicator);
                    newCurrentItem = 1;
                } else {
                    // The bound goes on the right page, so the middle page holds the month
                    // before it.
                    adapter.setCurrentIndicator(boundIndicator);
                    adapter.setCurrentIndicator(adapter
                            .getPreviousIndicator());
                    newCurrentItem = 2;
                }
                newCurrentIndicator = boundIndicator;
            }
        }
        // Now that the new indicator is established, rebuild the content of each page.
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.refreshPage(i);
        }
        // Move to the chosen page without animation
        setCurrentItem(newCurrentItem, false);
        if (infiniteListener != null) {
            infiniteListener.onPageSelected(newCurrentIndicator);
        }
    }

    /*
     * Only the middle page may be requested; any other index is rejected. The call itself
     * changes nothing.
     */
    @Override
    public final void setCurrentItem(int item) {
        if (item != 1) {
            throw new IllegalArgumentException("Page index must be 1.");
        }
    }

    @Override
    public final void setOffscreenPageLimit(int limit) {
        // Only the current limit is accepted, which keeps the three-page layout fixed. The call
        // still passes through to the superclass.
        if (limit != getOffscreenPageLimit()) {
            throw new RuntimeException("OffscreenPageLimit cannot be changed.");
        }
        super.setOffscreenPageLimit(limit);
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnInfinitePageChangeListener(InfinitePageListener listener) {
        infiniteListener = listener;
    }

}
