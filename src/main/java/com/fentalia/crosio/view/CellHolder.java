/*
 * Keeps the views of one reusable day cell so the calendar adapter can restyle it without repeated
 * lookups, and adds a red frame and a crossed-mark toggle to that cell. The frame's four bars are
 * created on the first drawBorders call and reused on later calls.
 */
package com.fentalia.crosio.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentalia.crosio.R;

public class CellHolder {
    /**
     * These fields are package-private so the adapter in the same package can read them directly.
     */
    FrameLayout cellLayout;
    TextView dayText;
    View crossedView;

    /**
     * Frame bars stay null until drawBorders first runs; all four are created together, so
     * checking topBar alone tells whether they exist.
     */
    private View topBar;
    private View leftBar;
    private View rightBar;
    private View bottomBar;

    CellHolder(FrameLayout cellLayout, TextView dayText, View crossedView) {
        this.cellLayout = cellLayout;
        this.dayText = dayText;
        this.crossedView = crossedView;
        topBar = null;
        leftBar = null;
        rightBar = null;
        bottomBar = null;
    }

    /**
     * Draws a 3 dp red frame by placing four bars along the FrameLayout's edges using gravity. The
     * first call creates and adds the bars; later calls only reset their size and colour, so a
     * reused cell never gets duplicate bars.
     */
    final void drawBorders(Context context) {
        // Converts 3 dp to pixels for the screen density, truncated by the cast; e.g. 3 px at
        // density 1.0 and 9 px at 3.0.
        int barWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, context.getResources().getDisplayMetrics());
        if (topBar == null) {
            topBar = new View(context);
            topBar.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, barWidth,
                    Gravity.TOP));
            topBar.setBackgroundColor(context.getResources().getColor(
                    R.color.indian_red));
            cellLayout.addView(topBar);

            leftBar = new View(context);
            leftBar.setLayoutParams(new FrameLayout.LayoutParams(
                    barWidth, FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.LEFT));
            leftBar.setBackgroundColor(context.getResources().getColor(
                    R.color.indian_red));
            cellLayout.addView(leftBar);

            rightBar = new View(context);
            rightBar.setLayoutParams(new FrameLayout.LayoutParams(
                    barWidth, FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT));
            rightBar.setBackgroundColor(context.getResources().getColor(
                    R.color.indian_red));
            cellLayout.addView(rightBar);

            bottomBar = new View(context);
            bottomBar.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, barWidth,
                    Gravity.BOTTOM));
            bottomBar.setBackgroundColor(context.getResources().getColor(
                    R.color.indian_red));
            cellLayout.addView(bottomBar);
        }
        else {
            topBar.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, barWidth,
                    Gravity.TOP));
            topBar.setBackgroundColor(context.getResources().getColor(
                    R.color.indian_red));

            leftBar.setLayoutParams(new FrameLayout.LayoutParams(
                    barWidth, FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.LEFT));
            leftBar.setBackgroundColor(context.getResources().getColor(
                    R.color.indian_red));

            rightBar.setLayoutParams(new FrameLayout.LayoutParams(
                    barWidth, FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT));
            rightBar.setBackgroundColor(context.getResources().getColor(
                    R.color.indian_red));

            bottomBar.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, barWidth,
                    Gravity.BOTTOM));
            bottomBar.setBackgroundColor(context.getResources().getColor(
                    R.color.indian_red));
        }
    }

    /**
     * Switches between GONE and VISIBLE; any other state, such as INVISIBLE, becomes GONE.
     */
    public void toggleCrossed() {
        if (crossedView.getVisibility() == View.GONE)
            crossedView.setVisibility(View.VISIBLE);
        else
            crossedView.setVisibility(View.GONE);
    }
}
