/*
 * One-shot global layout listener that stores a child layout's height in indicatorHeight,
 * unregisters itself through the parent layout rather than the measured child, and then calls
 * showPagerIfReady.
 */
package com.fentalia.crosio;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.fentalia.crosio.util.DateUtils;

/**
 * レイアウト完了時に子Viewの高さを記録し、リスナーを解除する
 *
 */
class SecondLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final CalendarActivity activity;
    private final LinearLayout otherChild;
    private final LinearLayout parent;

    SecondLayoutListener(CalendarActivity cal, LinearLayout oc, LinearLayout layout) {
        activity = cal;
        otherChild = oc;
        parent = layout;
    }

    @Override
    public void onGlobalLayout() {
        activity.indicatorHeight = otherChild.getHeight();
        DateUtils.removeLayoutListener(parent, this);
        activity.showPagerIfReady();
    }
}
