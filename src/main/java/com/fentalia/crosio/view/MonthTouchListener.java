package com.fentalia.crosio.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener for a month grid that consumes move events, so the grid itself
 * does not scroll.
 */
class MonthTouchListener implements View.OnTouchListener {

    final MonthPagerAdapter adapter;

    MonthTouchListener(MonthPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true only for ACTION_MOVE leaves taps and the start and end of a gesture to
        // the grid.
        return (event.getAction() == MotionEvent.ACTION_MOVE);
    }

}
