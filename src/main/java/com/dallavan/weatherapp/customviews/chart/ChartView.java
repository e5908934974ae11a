package com.dallavan.weatherapp.customviews.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Column geometry shared by the hourly and daily charts: one column per item over the width
 * given to setData. It is computed with the data, so the icon row can be lined up through the
 * drawn listener even before anything is drawn.
 */
public abstract class ChartView extends View {
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float textSize;
    final float density;
    private final int defaultHeight;

    final ArrayList<PointF> points = new ArrayList<>();
    private int dataWidth = 0;
    float distance2Cols = 0;
    int heightView = 0;

    ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        defaultHeight = (int) (150 * density);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    abstract int itemCount();

    /**
     * Places each item's point (and shape) once distance2Cols and heightView are known.
     */
    abstract void layoutColumns();

    /**
     * Tells the chart's listener that the geometry for the current data exists.
     */
    abstract void onDrawn();

    /**
     * @param width the width the columns are spread over, in pixels
     */
    void applyData(int width) {
        dataWidth = width;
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
                onDrawn();
            }
        });
    }

    private void computeGeometry() {
        heightView = getHeight() > 0 ? getHeight() : defaultHeight;
        points.clear();
        int width = dataWidth > 0 ? dataWidth : getWidth();
        if (itemCount() == 0 || width <= 0) {
            distance2Cols = 0;
            return;
        }
        distance2Cols = width / (float) itemCount();
        layoutColumns();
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
        if (itemCount() > 0) {
            computeGeometry();
            notifyDrawn();
        }
    }
}
