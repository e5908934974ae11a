package com.dallavan.weatherapp.customviews.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Low-high bar per day, one column per item, with the high above the bar, the low below it and
 * the weekday at the bottom. The column geometry is computed in setData, as in HourlyChart.
 */
public class DailyChart extends View {

    public interface DailyChartListener {
        void onDailyChartDrawn();
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final float barWidth;
    private final int defaultHeight;

    private ArrayList<DailyChartItem> items = new ArrayList<>();
    private final ArrayList<PointF> points = new ArrayList<>();
    private final ArrayList<RectF> bars = new ArrayList<>();
    private DailyChartListener listener;
    private int dataWidth = 0;
    private float distance2Cols = 0;
    private int heightView = 0;

    public DailyChart(Context context) {
        this(context, null);
    }

    public DailyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        barWidth = 6 * density;
        defaultHeight = (int) (150 * density);

        barPaint.setColor(Color.WHITE);
        barPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnDrawnListener(DailyChartListener listener) {
        this.listener = listener;
    }

    /**
     * @param width the width the columns are spread over, in pixels
     */
    public void setData(ArrayList<DailyChartItem> items, int width) {
        this.items = items != null ? items : new ArrayList<DailyChartItem>();
        this.dataWidth = width;
        computeGeometry();
        requestLayout();
        invalidate();
        notifyDrawn();
    }

    public float getDistance2Cols() {
        return distance2Cols;
    }

    public int getHeightView() {
        return heightView;
    }

    /**
     * The top centre of each bar, in the same order as the items.
     */
    public ArrayList<PointF> getListIconCoords() {
        return points;
    }

    private void notifyDrawn() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDailyChartDrawn();
                }
            }
        });
    }

    private void computeGeometry() {
        heightView = getHeight() > 0 ? getHeight() : defaultHeight;
        points.clear();
        bars.clear();
        int count = items.size();
        int width = dataWidth > 0 ? dataWidth : getWidth();
        if (count == 0 || width <= 0) {
            distance2Cols = 0;
            return;
        }
        distance2Cols = width / (float) count;

        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (DailyChartItem item : items) {
            min = Math.min(min, Math.min(item.low, item.high));
            max = Math.max(max, Math.max(item.low, item.high));
        }
        float top = textSize * 2;
        float bottom = heightView - textSize * 3.5F;
        float scale = max == min ? 0 : (bottom - top) / (max - min);
        for (int i = 0; i < count; i++) {
            DailyChartItem item = items.get(i);
            float x = distance2Cols * (i + 0.5F);
            float yHigh = max == min ? top : bottom - (Math.max(item.low, item.high) - min) * scale;
            float yLow = max == min ? bottom : bottom - (Math.min(item.low, item.high) - min) * scale;
            bars.add(new RectF(x - barWidth / 2, yHigh, x + barWidth / 2, Math.max(yLow, yHigh + barWidth)));
            points.add(new PointF(x, yHigh));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(dataWidth > 0 ? dataWidth : getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!items.isEmpty()) {
            computeGeometry();
            notifyDrawn();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = Math.min(bars.size(), items.size());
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
