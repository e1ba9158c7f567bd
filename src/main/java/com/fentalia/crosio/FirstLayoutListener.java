/*
 * One-shot global layout listener: on the first layout pass it stores the parent layout's height
 * in mainLayoutHeight, unregisters itself, then calls showPagerIfReady, which can then read the
 * stored height.
 */
package com.fentalia.crosio;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.fentalia.crosio.util.DateUtils;

/**
 * レイアウト完了時に高さを記録し、リスナーを解除する
 *
 */
class FirstLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final CalendarActivity activity;
    private final LinearLayout parent;

    FirstLayoutListener(CalendarActivity cal, LinearLayout layout) {
        activity = cal;
        parent = layout;
    }

    @Override
    public void onGlobalLayout() {
        activity.mainLayoutHeight = parent.getHeight();
        DateUtils.removeLayoutListener(parent, this);
        activity.showPagerIfReady();
    }
}
