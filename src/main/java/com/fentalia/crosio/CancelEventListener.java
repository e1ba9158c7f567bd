/*
 * Handles the past-end-date confirmation dialog: the positive button saves the event as stopped
 * through saveEvent(0), and any other button does nothing here.
 */
package com.fentalia.crosio;

import android.content.DialogInterface;

class CancelEventListener implements DialogInterface.OnClickListener {

    final NewEventActivity activity;

    CancelEventListener(NewEventActivity newEventActivity) {
        activity = newEventActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // 停止状態として登録する
                activity.saveEvent(0);
                break;
        }
    }

}
