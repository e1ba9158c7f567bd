package com.fentalia.crosio;

import android.widget.DatePicker;

/**
 * OnDateSetListener
 *
 */
public interface OnDateSetListener {

    /**
     * DatePickerで日付が変更されたときに呼び出す
     *
     */
    void onDateSet(String dateType, DatePicker view, int year,
                   int monthOfYear, int dayOfMonth);
}
