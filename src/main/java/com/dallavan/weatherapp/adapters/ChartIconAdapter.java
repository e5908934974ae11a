/*
 * Sizes and places the icon in each cell of a horizontal row so that it sits under the matching
 * chart column. The chart's column width, height and point list are pushed in through the setters,
 * and subclasses supply only the item count and each position's icon URL. Binding always sets the
 * icon, but it changes sizes and margins only once a positive column width has arrived.
 */
package com.dallavan.weatherapp.adapters;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallavan.weatherapp.utils.WeatherUtils;
import com.lopa.forecast.weather2018.channel.R;

import java.util.ArrayList;

/**
 * The icon row under a chart: one cell per item, as wide as one chart column, with the icon
 * centred on that column's point.
 */
public abstract class ChartIconAdapter extends RecyclerView.Adapter<ChartIconAdapter.ViewHolder> {
    private final Context context;
    /**
     * Zero means the chart has not reported its columns yet, and binding then leaves cell sizes
     * untouched.
     */
    private float columnDistance = 0;
    private int heightView = 0;
    private ArrayList<PointF> iconCoords = new ArrayList<>();

    ChartIconAdapter(Context context) {
        this.context = context;
    }

    abstract String getIconUrl(int position);

    public void setColumnDistance(float columnDistance) {
        this.columnDistance = columnDistance;
    }

    public void setHeightView(int heightView) {
        this.heightView = heightView;
    }

    public void setIconCoords(ArrayList<PointF> iconCoords) {
        // A null list is replaced by an empty one so binding can always read its size.
        this.iconCoords = iconCoords != null ? iconCoords : new ArrayList<PointF>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.icon.setImageResource(WeatherUtils.getIconResId(context, getIconUrl(position)));

        // Until the chart has given its geometry the cell keeps the layout's own size.
        if (columnDistance <= 0) {
            return;
        }
        // The icon is 32dp, capped by the column width and, once the height is known, by a third
        // of it. For example, 64px for 32dp, 40px columns and a 90px height give min(64, 40) = 40,
        // then min(40, 30) = 30.
        int size = Math.min(WeatherUtils.dpToPx(context, 32), (int) columnDistance);
        if (heightView > 0) {
            size = Math.min(size, heightView / 3);
        }
        holder.itemView.getLayoutParams().width = (int) columnDistance;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.icon.getLayoutParams();
        params.width = size;
        params.height = size;
        // Point x is in chart coordinates, so subtracting this cell's start gives x within the
        // cell; position 2 with 40px columns and a point at 100 gives 100 - 80 = 20. Without a
        // point the icon is centred.
        float centerX = position < iconCoords.size() ? iconCoords.get(position).x - position * columnDistance : columnDistance / 2;
        // This puts the icon's centre at centerX, so 20 - 30/2 gives a margin of 5. It is clamped
        // at 0 so an icon never starts left of its cell.
        params.leftMargin = Math.max(0, (int) (centerX - size / 2F));
        holder.icon.setLayoutParams(params);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }
}
