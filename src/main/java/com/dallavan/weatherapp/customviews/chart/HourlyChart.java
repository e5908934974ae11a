package com.dallavan.weatherapp.customviews.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Temperature line for the next hours, one column per item, with the temperature above each
 * point and the time below the line. The column geometry is computed in setData, so the icon row
 * can be lined up through the drawn listener even before anything is drawn.
 */
public class HourlyChart extends View {

    public interface HourlyChartListener {
        void onHourlyChartDrawn();
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final float pointRadius;
    private final int defaultHeight;

    private ArrayList<HourlyChartItem> items = new ArrayList<>();
    private final ArrayList<PointF> points = new ArrayList<>();
    private HourlyChartListener listener;
    private int dataWidth = 0;
    private float distance2Cols = 0;
    private int heightView = 0;

    public HourlyChart(Context context) {
        this(context, null);
    }

    public HourlyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        pointRadius = 3 * density;
        defaultHeight = (int) (150 * density);

        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnDrawnListener(HourlyChartListener listener) {
        this.listener = listener;
    }

    /**
     * @param width the width the columns are spread over, in pixels
     */
    public void setData(ArrayList<HourlyChartItem> items, int width) {
        this.items = items != null ? items : new ArrayList<HourlyChartItem>();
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
     * The point of each item, in the same order as the items.
     */
    public ArrayList<PointF> getListIconCoords() {
        return points;
    }

    private void notifyDrawn() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onHourlyChartDrawn();
                }
            }
        });
    }

    private void computeGeometry() {
        heightView = getHeight() > 0 ? getHeight() : defaultHeight;
        points.clear();
        int count = items.size();
        int width = dataWidth > 0 ? dataWidth : getWidth();
        if (count == 0 || width <= 0) {
            distance2Cols = 0;
            return;
        }
        distance2Cols = width / (float) count;

        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (HourlyChartItem item : items) {
            min = Math.min(min, item.temp);
            max = Math.max(max, item.temp);
        }
        float top = textSize * 2;
        float bottom = heightView - textSize * 2.5F;
        for (int i = 0; i < count; i++) {
            float x = distance2Cols * (i + 0.5F);
            float y = max == min ? (top + bottom) / 2 : bottom - (items.get(i).temp - min) * (bottom - top) / (max - min);
            points.add(new PointF(x, y));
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
        int count = Math.min(points.size(), items.size());
        for (int i = 0; i < count; i++) {
            PointF p = points.get(i);
            if (i + 1 < count) {
                PointF next = points.get(i + 1);
                canvas.drawLine(p.x, p.y, next.x, next.y, linePaint);
            }
            canvas.drawCircle(p.x, p.y, pointRadius, textPaint);
            canvas.drawText(items.get(i).temp + "\u00B0", p.x, p.y - textSize * 0.8F, textPaint);
            String time = items.get(i).time;
            canvas.drawText(time != null ? time : "", p.x, heightView - textSize * 0.5F, textPaint);
        }
    }
}
