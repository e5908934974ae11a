/*
 * Plots one temperature per hour as points joined by line segments, positioned by ChartView's
 * column geometry. layoutColumns scales every temperature between a top and a bottom margin.
 * onDraw joins consecutive points and marks each one with a dot. drawLabel thins the temperature
 * and time labels so they do not overlap or run past the edges, and onDrawn forwards the
 * geometry-ready signal to the listener.
 */
package com.dallavan.weatherapp.customviews.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Temperature line for the next hours, one column per item, with the temperature above each
 * point and the time below the line.
 */
public class HourlyChart extends ChartView {

    public interface HourlyChartListener {
        void onHourlyChartDrawn();
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pointRadius;

    private ArrayList<HourlyChartItem> items = new ArrayList<>();
    private HourlyChartListener listener;

    public HourlyChart(Context context) {
        this(context, null);
    }

    public HourlyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointRadius = 3 * density;
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnDrawnListener(HourlyChartListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<HourlyChartItem> items, int width) {
        // Null becomes an empty list so itemCount and the loops always have a list to read.
        this.items = items != null ? items : new ArrayList<HourlyChartItem>();
        applyData(width);
    }

    @Override
    int itemCount() {
        return items.size();
    }

    @Override
    void onDrawn() {
        if (listener != null) {
            listener.onHourlyChartDrawn();
        }
    }

    @Override
    void layoutColumns() {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (HourlyChartItem item : items) {
            min = Math.min(min, item.temp);
            max = Math.max(max, item.temp);
        }
        float top = textSize * 2;
        // This leaves two text heights above the line for the temperature labels and two and a
        // half below it for the times.
        float bottom = heightView - textSize * 2.5F;
        for (int i = 0; i < items.size(); i++) {
            // Each point sits in the middle of its column, so with 50px columns item 3 is at x
            // 175.
            float x = distance2Cols * (i + 0.5F);
            // Higher temperatures get a smaller y. With top 40, bottom 250, min 10 and max 20, a
            // value of 15 gives 250 - 5 * 210 / 10 = 145. When all values are equal the line runs
            // at mid-height, so the range is never zero.
            float y = max == min ? (top + bottom) / 2 : bottom - (items.get(i).temp - min) * (bottom - top) / (max - min);
            points.add(new PointF(x, y));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // If the geometry could not be computed, points has been cleared, so nothing is drawn even
        // though items remain.
        int count = Math.min(points.size(), items.size());
        // Each label row keeps its own end, so temperatures and times are thinned independently of
        // each other.
        float tempEnd = 0, timeEnd = 0;
        for (int i = 0; i < count; i++) {
            PointF p = points.get(i);
            if (i + 1 < count) {
                PointF next = points.get(i + 1);
                canvas.drawLine(p.x, p.y, next.x, next.y, linePaint);
            }
            // The dot uses the filled text paint rather than the stroked line paint, so it is
            // drawn solid.
            canvas.drawCircle(p.x, p.y, pointRadius, textPaint);
            tempEnd = drawLabel(canvas, items.get(i).temp + "\u00B0", p.x, p.y - textSize * 0.8F, tempEnd);
            String time = items.get(i).time;
            timeEnd = drawLabel(canvas, time != null ? time : "", p.x, heightView - textSize * 0.5F, timeEnd);
        }
    }

    /**
     * Draws a label centred on x unless it would be cut by the view's edge or touch the last one
     * drawn in its row (end: that label's end plus a gap). Returns the row's new end.
     */
    private float drawLabel(Canvas canvas, String label, float x, float y, float end) {
        // A 30px label at x 100 spans 85 to 115. If the previous label ended at 90, this one is
        // skipped; otherwise it is drawn and the end becomes 115 plus half the text size.
        float half = textPaint.measureText(label) / 2;
        // A skipped label leaves end unchanged, so the next label is compared with the last one
        // actually drawn. Because end starts at 0, this test also drops a first label that would
        // be cut by the left edge.
        if (x - half < end || x + half > getWidth()) {
            return end;
        }
        canvas.drawText(label, x, y, textPaint);
        return x + half + textSize / 2;
    }
}
