/*
 * A fragment pager adapter with exactly two pages. Each position gets a new EventListFragment from
 * getItem, built from a fixed number, and a title string from the context's resources.
 */
package com.fentalia.crosio.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fentalia.crosio.EventListFragment;
import com.fentalia.crosio.R;

/**
 * Two fixed pages. The positions handled in getItem(int), getCount() and getPageTitle(int) must stay in step.
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept only so getPageTitle can look up the string resources.
     */
    private Context context;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    // Page 0 shows the ongoing events, page 1 the completed ones
    @Override
    public Fragment getItem(int position) {
        EventListFragment f;
        // The argument runs opposite to the position: position 0 passes 1, and position 1 passes
        // 0. Any other position throws, naming that position.
        switch (position) {
            case 0:
                f = EventListFragment.newInstance(1);
                break;
            case 1:
                f = EventListFragment.newInstance(0);
                break;
            default:
                throw new RuntimeException(String.format("MainPagerAdapter#getItem(%d): Invalid page position",
                        Integer.valueOf(position)));
        }
        return f;
    }

    @Override
    public int getCount() {
        // A count above 2 would make the pager ask getItem for a position that throws.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        // Uses the same two positions as getItem. Any other position throws instead of returning a
        // null title.
        switch (position) {
            case 0:
                title = context.getString(R.string.ongoing);
                break;
            case 1:
                title = context.getString(R.string.completed);
                break;
            default:
                throw new RuntimeException(String.format("MainPagerAdapter#getPageTitle(%d): Invalid page position",
                        Integer.valueOf(position)));
        }
        return title;
    }
}
