package com.fentalia.crosio.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fentalia.crosio.layout.ChildViewManager;
import com.fentalia.crosio.layout.Side;

import java.util.List;

/**
 * InfinitePagerAdapter is to be extended by unlimited pagination adapters. Used together with
 * {@link InfiniteViewPager} it pages through a possibly bounded range of indicators while only
 * three pages are in memory at any time.
 * 
 * {@link MonthPagerAdapter} implements a pagination adapter for months.
 */
public abstract class InfinitePagerAdapter extends PagerAdapter {

    /**
     * Indicator of the middle page, position 1. The side pages are derived from it through
     * getPreviousIndicator and getNextIndicator.
     */
    private int currentIndicator;
    /**
     * Only meaningful when bound includes that side; unbounded adapters keep 0 here.
     */
    private int leftIndicator;
    private int rightIndicator;
    /**
     * The page the pager shows first: 0 when starting on the left bound, 2 when starting on the
     * right bound, otherwise 1.
     */
    private int initialPosition;
    /**
     * 3 normally; 1 or 2 when both bounds fall within one or two months.
     */
    private int pageCount;
    private Side bound;
    /**
     * One holder per position, filled as pages are created. Entries stay null until then, and
     * callers check for that.
     */
    private ChildViewManager[] pages;

    /**
     * Construct an unbounded InfinitePagerAdapter
     * 
     * @param currentIndicator the initial indicator, as yyyyMMdd
     */
    public InfinitePagerAdapter(int currentIndicator) {
        this.currentIndicator = currentIndicator;
        bound = Side.NONE;
        leftIndicator = 0;
        rightIndicator = 0;
        initialPosition = 1;
        pageCount = 3;
        pages = new ChildViewManager[pageCount];
    }

    /**
     * Construct a bounded InfinitePagerAdapter.
     * 
     * @param currentIndicator the initial indicator, as yyyyMMdd
     * @param leftBound the left index bound, where no more pages should be created to the left
     * @param rightBound the right index bound, where no more pages should be created to the right
     */
    public InfinitePagerAdapter(int currentIndicator, int leftBound, int rightBound) {
        this(currentIndicator);
        bound = Side.BOTH;
        // The number of pages depends on how many months lie between the bounds.
        switch (monthsBetween(leftBound, rightBound)) {
            case 0:
                // Both bounds are in the same month: a single page, starting at position 0
                this.leftIndicator = leftBound;
                this.rightIndicator = rightBound;
                // With one page the only position is 0, which shows the previous indicator. Moving
                // the current indicator one month ahead makes position 0 show the initial month.
                this.currentIndicator = getNextIndicator();
                this.initialPosition = 0;
                this.pageCount = 1;
                this.pages = new ChildViewManager[pageCount];
                break;
            case 1:
                // The bounds are in adjacent months: two pages
                this.leftIndicator = leftBound;
                this.rightIndicator = rightBound;
                // Two pages: an initial month on the left bound is shown at position 0 by moving
                // the current indicator forward. Otherwise the current indicator stays and the
                // pager starts at position 1.
                if ((currentIndicator / 100) == (leftBound / 100)) {
                    // Starting on the left bound, so the pager starts at position 0
                    this.currentIndicator = getNextIndicator();
                    this.initialPosition = 0;
                } else {
                    this.initialPosition = 1;
                }
                this.pageCount = 2;
                this.pages = new ChildViewManager[pageCount];
                break;
            default:
                // The range spans more months; each bound is checked against the indicator.
                setLeftBound(leftBound);
                setRightBound(rightBound);
        }
    }

    /**
     * Construct a partially-bounded InfinitePagerAdapter.
     * 
     * @param currentIndicator the initial indicator, as yyyyMMdd
     * @param bound either the left or the right bound. Other values will throw an IllegalArgumentException.
     * @param boundIndicator the bound index, where no more pages should be created on bound's side
     */
    public InfinitePagerAdapter(int currentIndicator, Side bound, int boundIndicator) {
        this(currentIndicator);
        this.bound = bound;
        // The bound is stored before it is checked, but an invalid value throws, so the object is
        // never returned.
        switch (this.bound) {
            case LEFT:
                setLeftBound(boundIndicator);
                break;
            case RIGHT:
                setRightBound(boundIndicator);
                break;
            default:
                throw new IllegalArgumentException(
                        "Left or right bound must be specified.");
        }
    }

    /*
     * Find the difference in months between the two indicators, using their month and year values.
     */
    private int monthsBetween(int start, int end) {
        // Days are ignored. Example: start 10115 (year 1, month 1) and end 20310 (year 2, month 3)
        // give (2*12+3) - (1*12+1) = 14.
        int startYear = (int) Math.floor(start / 10000.0);
        int startMonth = (int) Math.floor((start - (startYear * 10000)) / 100.0);
        int endYear = (int) Math.floor(end / 10000.0);
        int endMonth = (int) Math.floor((end - (endYear * 10000)) / 100.0);
        return (((endYear * 12) + endMonth) - ((startYear * 12) + startMonth));
    }

    private void setLeftBound(int leftBound) {
        this.leftIndicator = leftBound;
        // The initial indicator must not lie before the left bound's month.
        if ((currentIndicator / 100) < (this.leftIndicator / 100)) {
            throw new IllegalArgumentException("Initial indicator must be greater than or equal to "
                    + this.leftIndicator);
        }
        // If the initial indicator is on the bound, the bound goes on the left page.
        if ((currentIndicator / 100) == (this.leftIndicator / 100)) {
            // The bound's month then sits on page 0 and the middle page holds the month after it.
            currentIndicator = getNextIndicator();
            // Start the pager at its beginning
            initialPosition = 0;
        }
    }

    private void setRightBound(int rightBound) {
        rightIndicator = rightBound;
        // The initial indicator must not lie after the right bound's month.
        if ((currentIndicator / 100) > (this.rightIndicator / 100)) {
            throw new IllegalArgumentException(
                    "Initial indicator must be less than or equal to "
                            + this.rightIndicator);
        }
        // If the initial indicator is on the bound, the bound goes on the right page.
        if ((currentIndicator / 100) == (this.rightIndicator / 100)) {
            // The bound's month then sits on page 2 and the middle page holds the month before it.
            currentIndicator = getPreviousIndicator();
            // Start the pager at its end
            initialPosition = 2;
        }
    }

    /*
     * Create a new page for the given position.
     */
    private ChildViewManager createPageHolder(int position) {
        int indicator = indicatorForPosition(position);
        ViewGroup pageView = createPageView(indicator);
        return new ChildViewManager(pageView, indicator);
    }

    /*
     * Subclasses return the view to show for the given indicator.
     */
    public abstract ViewGroup createPageView(int indicator);

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        ChildViewManager holder = createPageHolder(position);
        pages[position] = holder;
        View pageToAttach = holder.getParent();
        container.addView(pageToAttach);
        return holder;
    }

    /**
     * Move the content of one page into another page, replacing the content there.
     * 
     * @param currentPage the position of the page whose content is moved
     * @param newPage the position of the page that receives the content
     */
    void transferPages(int currentPage, int newPage) {
        // Content is moved, not copied, so fromPage ends up empty. Nothing happens if either page
        // has not been created yet.
        ChildViewManager fromPage = pages[currentPage];
        ChildViewManager toPage = pages[newPage];
        if ((fromPage == null) || (toPage == null)) {
            return;
        }
        toPage.removeAll();
        List<View> children = fromPage.getChildren();
        for (View child : children) {
            fromPage.removeChild(child);
            toPage.addChild(child);
        }
        // The indicator travels with the content it belongs to.
        pages[newPage].setIndicator(fromPage.getIndicator());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ChildViewManager holder = (ChildViewManager) object;
        View parent = holder.getParent();
        // Only the view leaves the container; pages still holds the holder.
        container.removeView(parent);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // A page is matched by its root view, the one instantiateItem added to the container.
        return view == ((ChildViewManager) object).getParent();
    }

    @Override
    public final int getCount() {
        return pageCount;
    }

    /**
     * @return the indicator following the current one
     */
    public abstract int getNextIndicator();

    /**
     * @return the indicator preceding the current one
     */
    public abstract int getPreviousIndicator();

    public int getInitialPosition() {
        return initialPosition;
    }

    /**
     * Position 0 shows one indicator before the current one and 2 one after; any other index
     * throws.
     */
    public int indicatorForPosition(int index) {
        switch (index) {
            case 0:
                return getPreviousIndicator();
            case 1:
                return getCurrentIndicator();
            case 2:
                return getNextIndicator();
            default:
                throw new IllegalArgumentException(
                        "Page position must be LEFT, CENTER, or RIGHT.");
        }
    }

    public boolean hasLeftBound() {
        return (bound == Side.LEFT || bound == Side.BOTH);
    }

    public int getLeftIndicator() {
        return leftIndicator;
    }

    void refreshPage(int position) {
        ChildViewManager currentPage = pages[position];
        // A new holder is built and its children moved into the existing page, so the view
        // attached to the container stays the same. If the page has not been created yet, the
        // method returns after building the new view.
        ChildViewManager newPage = createPageHolder(position);
        if ((currentPage == null) || (newPage == null)) {
            return;
        }
        currentPage.removeAll();
        List<View> children = newPage.getChildren();
        // Move the freshly created content into the existing page.
        for (View child : children) {
            newPage.removeChild(child);
            currentPage.addChild(child);
        }
        pages[position].setIndicator(newPage.getIndicator());
    }

    void setCurrentIndicator(int currentIndicator) {
        // The value is not checked against the bounds.
        this.currentIndicator = currentIndicator;
    }

    public boolean hasRightBound() {
        return (bound == Side.RIGHT || bound == Side.BOTH);
    }

    public int getRightIndicator() {
        return rightIndicator;
    }

    public ChildViewManager getPageHolder(int page) {
        // Positions past the end and pages not yet created both give null.
        return ((page < pages.length) ? pages[page] : null);
    }

    /**
     * Remove the content of all pages while leaving the pages themselves intact.
     */
    void detachPages() {
        // Holders stay attached; only their children are removed.
        for (ChildViewManager holder : pages) {
            if (holder != null) {
                holder.removeAll();
            }
        }
    }

    public int getCurrentIndicator() {
        return currentIndicator;
    }

}
