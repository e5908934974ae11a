/*
 * Draws grid dividers across a RecyclerView, using each child's adapter position to decide which
 * of its two edges get a line. The stroke width is converted from dp with the display density. The
 * grid's shape comes from the span and row counts passed in, not from the layout manager.
 */
package com.dallavan.weatherapp.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Separator lines for a grid: a line right of every cell but the last column and below every cell
 * but the last row. offset insets each line from the cell's ends.
 */
public class ChartItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int offset;
    private final int spanCount;
    private final int rowCount;

    public ChartItemDecoration(Context context, float spaceDp, int color, int offset, int spanCount, int rowCount) {
        paint.setColor(color);
        paint.setStrokeWidth(spaceDp * context.getResources().getDisplayMetrics().density);
        this.offset = offset;
        // Clamped to at least 1 so the modulo and division below never divide by zero.
        this.spanCount = Math.max(1, spanCount);
        this.rowCount = rowCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // A child without an adapter position is skipped, since its column and row cannot be
            // worked out.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // Column is position % spanCount and row is position / spanCount. With 3 spans,
            // position 5 is column 2, the last, so it gets no right line; it is in row 1, so it
            // gets a bottom line only when rowCount is above 2.
            if (position % spanCount < spanCount - 1) {
                c.drawLine(child.getRight(), child.getTop() + offset, child.getRight(), child.getBottom() - offset, paint);
            }
            if (position / spanCount < rowCount - 1) {
                c.drawLine(child.getLeft() + offset, child.getBottom(), child.getRight() - offset, child.getBottom(), paint);
            }
        }
    }
}
