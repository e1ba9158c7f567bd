/*
 * Warns when an event name reaches the limit in the max_length integer resource. Only
 * afterTextChanged acts: it shows a centered short toast with the limit formatted into the
 * message, and leaves the text untrimmed.
 */
package com.fentalia.crosio;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 文字数制限をするためのリスナー
 *
 */
class MaxLengthTextWatcher implements TextWatcher {

    final NewEventActivity activity;
    private final EditText editText;

    MaxLengthTextWatcher(NewEventActivity newEventActivity, EditText eventName) {
        activity = newEventActivity;
        editText = eventName;
    }

    @Override
    public void afterTextChanged(Editable s) {
        final int maxLength = activity.getResources().getInteger(R.integer.max_length);
        // The check is at or above the limit and runs after every edit, so with a limit of 20 the
        // toast appears on reaching 20 characters and again on each later edit that leaves 20 or
        // more.
        if (s.length() >= maxLength) {
            final Toast toast = Toast.makeText(editText.getContext(),
                    String.format(activity.getResources().getString(R.string.toast_max_event_name_reached), maxLength),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }
}
