/*
 * Draws one rounded bar per day, running from its low to its high, over the column geometry from
 * ChartView. setData hands the items to applyData, which calls layoutColumns. layoutColumns scales
 * every day against the shared minimum and maximum to build the bars and icon points. onDraw only
 * paints what was built, adding the high, low and weekday labels, and onDrawn forwards the
 * geometry-ready signal to the listener.
 */
package com.dallavan.weatherapp.customviews.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Low-high bar per day, one column per item, with the high above the bar, the low below it and
 * the weekday at the bottom. Its icon points are the bars' top centres.
 */
public class DailyChart extends ChartView {

    public interface DailyChartListener {
        void onDailyChartDrawn();
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;

    private ArrayList<DailyChartItem> items = new ArrayList<>();
    private final ArrayList<RectF> bars = new ArrayList<>();
    private DailyChartListener listener;

    public DailyChart(Context context) {
        this(context, null);
    }

    public DailyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = 6 * density;
        barPaint.setColor(Color.BLACK);
        barPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnDrawnListener(DailyChartListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<DailyChartItem> items, int width) {
        // Null becomes an empty list so itemCount and the loops always have a list to read.
        this.items = items != null ? items : new ArrayList<DailyChartItem>();
        applyData(width);
    }

    @Override
    int itemCount() {
        return items.size();
    }

    @Override
    void onDrawn() {
        if (listener != null) {
            listener.onDailyChartDrawn();
        }
    }

    @Override
    void layoutColumns() {
        // ChartView clears points before calling this, and bars are cleared here, so both lists
        // are rebuilt together with one entry per day.
        bars.clear();
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (DailyChartItem item : items) {
            // Both fields feed min and max, so a day whose low and high are swapped still fits the
            // range.
            min = Math.min(min, Math.min(item.low, item.high));
            max = Math.max(max, Math.max(item.low, item.high));
        }
        float top = textSize * 2;
        float bottom = heightView - textSize * 3.5F;
        // top leaves two text heights for the high labels, and bottom leaves three and a half for
        // the lows and weekdays. With heightView 300 and textSize 20, top is 40 and bottom is 230,
        // so a range of 10 to 29 gives 190 / 19 = 10px per degree. Equal values give scale 0.
        float scale = max == min ? 0 : (bottom - top) / (max - min);
        for (int i = 0; i < items.size(); i++) {
            DailyChartItem item = items.get(i);
            float x = distance2Cols * (i + 0.5F);
            float yHigh = max == min ? top : bottom - (Math.max(item.low, item.high) - min) * scale;
            float yLow = max == min ? bottom : bottom - (Math.min(item.low, item.high) - min) * scale;
            // The bottom is kept at least one bar width below the top, so a day whose low equals
            // its high still shows a short bar.
            bars.add(new RectF(x - barWidth / 2, yHigh, x + barWidth / 2, Math.max(yLow, yHigh + barWidth)));
            points.add(new PointF(x, yHigh));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When the geometry could not be computed, points has been cleared, so nothing is drawn
        // even though items and stale bars remain.
        int count = Math.min(points.size(), items.size());
        for (int i = 0; i < count; i++) {
            RectF bar = bars.get(i);
            DailyChartItem item = items.get(i);
            canvas.drawRoundRect(bar, barWidth / 2, barWidth / 2, barPaint);
            canvas.drawText(item.high + "\u00B0", bar.centerX(), bar.top - textSize * 0.5F, textPaint);
            canvas.drawText(item.low + "\u00B0", bar.centerX(), bar.bottom + textSize * 1.2F, textPaint);
            canvas.drawText(item.weekday != null ? item.weekday : "", bar.centerX(), heightView - textSize * 0.5F, textPaint);
        }
    }
}
