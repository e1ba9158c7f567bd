package com.fentalia.crosio;

import android.support.v4.view.cc;
import android.support.v7.app.a;

/**
 * ViewPagerのページ変更をActionBarに反映する
 *
 */
class ActionBarPageListener extends cc {

    final MainActivity activity;
    private final a actionBar;

    ActionBarPageListener(MainActivity mainActivity, a ab) {
        activity = mainActivity;
        actionBar = ab;
    }

    @Override
    public void a(int position) {
        // The new position is passed to the action bar before the activity's own update.
        actionBar.a(position);
        activity.c();
    }

}
