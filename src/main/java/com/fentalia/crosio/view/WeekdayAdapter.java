package com.fentalia.crosio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentalia.crosio.R;
import com.fentalia.crosio.util.DateUtils;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Header row of seven weekday names, in the order DateFormatSymbols lists them.
 */
public class WeekdayAdapter extends BaseAdapter {

    private Context context;

    public WeekdayAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data; each view is built from its position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        if (convertView == null) {
            // Nothing to reuse yet, so define a new item view
            view = new TextView(context);
            // Set the weekday shortnames and make them capitalized and bold for quick scanning
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            view.setTypeface(null, Typeface.BOLD);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(context.getResources().getColor(R.color.gray_days_outside_month));

            // Set a solid white background
            view.setBackgroundColor(Color.WHITE);
        } else {
            // A recycled view keeps its style and gets this position's text below.
            view = (TextView) convertView;
        }
        Locale locale = DateUtils.getLocale(context);
        // getShortWeekdays is indexed from 1 (Calendar.SUNDAY) and index 0 is empty, hence
        // position + 1: position 0 is Sunday and 6 is Saturday. The names come from the
        // default locale; only the upper-casing uses the app locale.
        view.setText(new DateFormatSymbols().getShortWeekdays()[position + 1]
                .toUpperCase(locale));
        return view;
    }
}
