package com.fentalia.crosio.view;

/**
 * Page listener interface for InfiniteViewPager. Unlike ViewPager's page change listener,
 * {@link #onPageScrolled(int, float, int)} and {@link #onPageSelected(int)} receive the
 * indicator of the current page instead of its position.
 */
public interface InfinitePageListener {

    /**
     * offset and pixelOffset are passed on unchanged from the pager's scroll callback.
     */
    public abstract void onPageScrolled(int indicator, float offset, int pixelOffset);

    public abstract void onPageSelected(int indicator);

    /**
     * state is forwarded as the pager reports it; 0 is idle.
     */
    public abstract void onScrollStateChanged(int state);
}
