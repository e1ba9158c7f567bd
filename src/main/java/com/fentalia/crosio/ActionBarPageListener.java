/*
 * Keeps the action bar's navigation in step with the pager: each selected page selects the
 * navigation item at the same index, then asks the activity to rebuild its options menu.
 */
package com.fentalia.crosio;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

/**
 * ViewPagerのページ変更をActionBarに反映する
 *
 */
class ActionBarPageListener extends ViewPager.SimpleOnPageChangeListener {

    final MainActivity activity;
    private final ActionBar actionBar;

    ActionBarPageListener(MainActivity mainActivity, ActionBar ab) {
        activity = mainActivity;
        actionBar = ab;
    }

    @Override
    public void onPageSelected(int position) {
        actionBar.setSelectedNavigationItem(position);
        activity.supportInvalidateOptionsMenu();
    }

}
