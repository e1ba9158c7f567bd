/*
 * Consumes ACTION_MOVE touch events by returning true for them; every other action returns false,
 * so the view handles it normally.
 */
package com.fentalia.crosio;

import android.view.MotionEvent;
import android.view.View;

/**
 * 移動(ACTION_MOVE)のタッチイベントを消費する
 *
 */
class MoveTouchListener implements View.OnTouchListener {

    final CalendarActivity activity;

    MoveTouchListener(CalendarActivity cal) {
        activity = cal;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
